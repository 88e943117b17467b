package app.anime.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.AnimeListResponse;
import app.network.AnimeRepository;
import app.network.LatestSearchCallback;
import app.network.AiringSearchCallback;
import app.network.PopularSearchCallback;
import app.network.GenreSearchCallback;
import app.network.AnimeSearchCallback;
import app.network.MovieSearchCallback;
import app.network.SeasonSearchCallback;
import app.network.CoverSearchCallback;
import app.network.AnimeListCallback;
import app.network.RecentAnimeCallback;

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
            topRepository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            topRepository.api.getOngoing().enqueue(new CoverSearchCallback(topRepository,titles,thumbnails,links,tags));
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
            recentRepository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            recentRepository.api.getRecentlyAdded().enqueue(new GenreSearchCallback(recentRepository,titles,thumbnails,links,tags));
            cachedRecent=AnimeRepository.recentAnimes;
        }
        latest=cachedRecent;
        AnimeRepository popularRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedPopular=AnimeRepository.popularAnimes;
        if(cachedPopular==null){
            AnimeRepository.popularAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> thumbnails=new ArrayList<>();
            ArrayList<String> links=new ArrayList<>();
            ArrayList<String> tags=new ArrayList<>();
            popularRepository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            popularRepository.api.getPopular().enqueue(new PopularSearchCallback(popularRepository,titles,thumbnails,links,tags));
            cachedPopular=AnimeRepository.popularAnimes;
        }
        popular=cachedPopular;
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
            repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                // For page 30 the body is {"offset":30,"filter":""}.
                object.put("offset",page);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            // The JSON string is sent with a UTF-8 charset.
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getSubGrid(body).enqueue(new AnimeListCallback(repository,titles,thumbnails,links,tags));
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
            repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",page);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getGrid(body).enqueue(new LatestSearchCallback(repository,titles,thumbnails,links,tags));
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
        repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        String json="";
        try{
            JSONObject object=new JSONObject();
            object.put("u_id",userid);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.getMyAnimes(body).enqueue(new RecentAnimeCallback(repository,titles,thumbnails,links,tags));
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
        repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchDub(body).enqueue(new AiringSearchCallback(repository,titles,thumbnails,links,tags));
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
        repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchSub(body).enqueue(new SeasonSearchCallback(repository,titles,thumbnails,links,tags));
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
        repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.search(body).enqueue(new AnimeSearchCallback(repository,titles,thumbnails,links,tags));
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
            repository.api=(AnimeApi) new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",offset);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getDubGrid(body).enqueue(new MovieSearchCallback(repository,titles,thumbnails,links,tags));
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
