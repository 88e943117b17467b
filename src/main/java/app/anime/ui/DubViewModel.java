package app.anime.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.AnimeListResponse;
import app.network.AnimeRepository;
import app.anime.main.network.DubAnimesCallback;
import app.anime.main.network.DubSearchCallback;
import app.anime.main.network.PopularAnimesCallback;
import app.anime.main.network.RecentAnimesCallback;
import app.anime.main.network.SearchCallback;
import app.anime.main.network.SubAnimesCallback;
import app.anime.main.network.SubSearchCallback;
import app.anime.main.network.TopAnimesCallback;
import app.anime.main.network.TopDubAnimesCallback;
import app.anime.main.network.UserListCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds the home lists as LiveData. The shared lists live in static fields of AnimeRepository, so
 * they outlast this ViewModel and later instances reuse them.
 */
public class DubViewModel extends ViewModel {
    public MutableLiveData<AnimeListResponse> trending=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> popular   =new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> latest =new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> offsetResults=new MutableLiveData<>();

    public MutableLiveData<AnimeListResponse> searchResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> nextPageResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> searchDubResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> pageResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> searchSubResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> userResults=new MutableLiveData<>();

    public DubViewModel(){
        AnimeRepository topRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedTop=AnimeRepository.topAnimes;
        // A request is started only while the static field is still null. Later constructions
        // reuse the stored LiveData without any network call.
        if(cachedTop==null){
            // The field is assigned before the request starts. A second ViewModel built while this
            // request is pending therefore finds it non-null and sends nothing.
            AnimeRepository.topAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> thumbnails=new ArrayList<>();
            ArrayList<String> links=new ArrayList<>();
            ArrayList<String> tags=new ArrayList<>();
            topRepository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            topRepository.api.getTopAnimes().a(new TopAnimesCallback(topRepository,titles,thumbnails,links,tags));
            // Read back after the request starts, so trending is bound to the object now stored in
            // the static field.
            cachedTop=AnimeRepository.topAnimes;
        }
        trending=cachedTop;
        AnimeRepository recentRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedRecent=AnimeRepository.recentAnimes;
        if(cachedRecent==null){
            AnimeRepository.recentAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> thumbnails=new ArrayList<>();
            ArrayList<String> links=new ArrayList<>();
            ArrayList<String> tags=new ArrayList<>();
            recentRepository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            recentRepository.api.getRecentAnimes().a(new RecentAnimesCallback(recentRepository,titles,thumbnails,links,tags));
            cachedRecent=AnimeRepository.recentAnimes;
        }
        // popular is bound to the recent list, and latest to the popular list below. getPopular
        // and getLatest return them as bound here.
        popular=cachedRecent;
        AnimeRepository popularRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedPopular=AnimeRepository.popularAnimes;
        if(cachedPopular==null){
            AnimeRepository.popularAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> thumbnails=new ArrayList<>();
            ArrayList<String> links=new ArrayList<>();
            ArrayList<String> tags=new ArrayList<>();
            popularRepository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            popularRepository.api.getPopularAnimes().a(new PopularAnimesCallback(popularRepository,titles,thumbnails,links,tags));
            cachedPopular=AnimeRepository.popularAnimes;
        }
        latest=cachedPopular;
    }



    /**
     * Returns the shared topDubAnimes LiveData. The static field is created only when null, so
     * observers of an earlier call keep receiving later pages.
     */
    public MutableLiveData<AnimeListResponse> fetchPage(int page){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.topDubAnimes;
        // the cached list is only reloaded when the requested offset changes
        if(results==null||page!=AnimeRepository.topDubOffset){
            if(AnimeRepository.topDubAnimes==null){
                AnimeRepository.topDubAnimes=new MutableLiveData<>();
            }
            // The offset is stored before the request is sent. A repeat call with the same page
            // returns the cached LiveData without a second request, even while the first is still
            // pending.
            AnimeRepository.topDubOffset=page;
            repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                // For page 30 the body is {"offset":30,"filter":""}.
                object.put("offset",page);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            // The JSON string is sent with a UTF-8 charset.
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getTopDubAnimes(body).a(new TopDubAnimesCallback(repository,titles,thumbnails,links,tags));
            results=AnimeRepository.topDubAnimes;
        }
        pageResults=results;
        return pageResults;
    }

    /**
     * Same scheme as fetchPage, with its own cache pair, dubAnimes and dubOffset.
     */
    public MutableLiveData<AnimeListResponse> fetchOffsetPage(int page){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.dubAnimes;
        if(results==null||page!=AnimeRepository.dubOffset){
            if(AnimeRepository.dubAnimes==null){
                AnimeRepository.dubAnimes=new MutableLiveData<>();
            }
            AnimeRepository.dubOffset=page;
            repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",page);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getDubAnimes(body).a(new DubAnimesCallback(repository,titles,thumbnails,links,tags));
            results=AnimeRepository.dubAnimes;
        }
        offsetResults=results;
        return offsetResults;
    }

    /**
     * Not cached: every call sends a request.
     */
    public MutableLiveData<AnimeListResponse> fetchUserList(String userid) {
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        // Replaced on every call, so a LiveData returned by an earlier call is no longer the one
        // held in AnimeRepository.userList.
        AnimeRepository.userList=new MutableLiveData<>();
        repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
        String json="";
        try{
            JSONObject object=new JSONObject();
            object.put("u_id",userid);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.getUser(body).a(new UserListCallback(repository,titles,thumbnails,links,tags));
        userResults=AnimeRepository.userList;
        return userResults;
    }
    /**
     * Every call sends a request, even for a repeated query. The offset is fixed at 0, so only the
     * first result page is requested.
     */
    public MutableLiveData<AnimeListResponse> searchDub(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        if(repository.dubSearchResults==null){
            repository.dubSearchResults=new MutableLiveData<>();
        }
        repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchDubAnimes(body).a(new DubSearchCallback(repository,titles,thumbnails,links,tags));
        searchDubResults=repository.dubSearchResults;
        return searchDubResults;
    }

    /**
     * Same body as searchDub, but results go through the static subSearchResults field.
     */
    public MutableLiveData<AnimeListResponse> searchSub(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        if(AnimeRepository.subSearchResults==null){
            AnimeRepository.subSearchResults=new MutableLiveData<>();
        }
        repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchSubAnimes(body).a(new SubSearchCallback(repository,titles,thumbnails,links,tags));
        searchSubResults=AnimeRepository.subSearchResults;
        return searchSubResults;
    }
    public MutableLiveData<AnimeListResponse> searchAll(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        if(repository.searchResults==null){
            repository.searchResults=new MutableLiveData<>();
        }
        repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchAnimes(body).a(new SearchCallback(repository,titles,thumbnails,links,tags));
        searchResults=repository.searchResults;
        return searchResults;
    }

    /**
     * Backs the fragment's endless scroll, and the caller passes its running offset. subAnimes is
     * created only when null, so each new page arrives through the LiveData the fragment already
     * observes.
     */
    public MutableLiveData<AnimeListResponse> fetchNextPage(int offset){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> thumbnails=new ArrayList<>();
        ArrayList<String> links=new ArrayList<>();
        ArrayList<String> tags=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.subAnimes;
        // A repeated offset returns the stored LiveData without a request.
        if(results==null||offset!=AnimeRepository.subOffset){
            if(AnimeRepository.subAnimes==null){
                AnimeRepository.subAnimes=new MutableLiveData<>();
            }
            AnimeRepository.subOffset=offset;
            repository.api=(AnimeApi) c.a.b.a.a_2.a(new Retrofit.Builder(),AnimeApi.BASE_URL,AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",offset);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getSubAnimes(body).a(new SubAnimesCallback(repository,titles,thumbnails,links,tags));
            results=AnimeRepository.subAnimes;
        }
        nextPageResults=results;
        return nextPageResults;
    }

    public MutableLiveData<AnimeListResponse> getPopular() {
        return popular;
    }
    public MutableLiveData<AnimeListResponse> getTrending() {
        return trending;
    }
    public MutableLiveData<AnimeListResponse> getLatest() {
        return latest;
    }
}
