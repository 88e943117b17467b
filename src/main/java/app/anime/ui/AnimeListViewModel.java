/*
 * Supplies the anime list screens with LiveData for the trending, recent and popular rows, for the
 * paged sub, dub and full catalogues, for three kinds of search and for a user's list. Each fetch
 * builds an AnimeRepository with a fresh Retrofit AnimeApi and enqueues one call. It hands the
 * repository and four empty string lists to a typed callback. Results are exposed through static
 * LiveData fields on AnimeRepository, so several ViewModel instances can share one stream. The
 * three home rows are requested only while their static field is null, and the paged fetchers keep
 * a static offset per catalogue to skip repeat requests.
 */
package app.anime.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.AnimeListResponse;
import app.network.AnimeRepository;
import app.network.AllAnimesCallback;
import app.network.DubSearchCallback;
import app.network.PopularAnimesCallback;
import app.network.RecentAnimesCallback;
import app.network.SearchCallback;
import app.network.DubAnimesCallback;
import app.network.SubSearchCallback;
import app.network.TopAnimesCallback;
import app.network.SubAnimesCallback;
import app.network.UserListCallback;

import org.json.JSONObject;

import java.util.ArrayList;

public class AnimeListViewModel extends ViewModel {
    /**
     * The three home-row fields start with their own LiveData, but the constructor replaces each
     * with the static one from AnimeRepository, so observers always get the shared instance.
     */
    public MutableLiveData<AnimeListResponse> trending=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> popular   =new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> latest =new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> allPageResults=new MutableLiveData<>();

    /**
     * These fields hold whatever LiveData the matching fetch or search method last returned. Until
     * that method runs, each is an empty LiveData of its own that no request feeds.
     */
    public MutableLiveData<AnimeListResponse> searchResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> dubPageResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> searchDubResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> subPageResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> searchSubResults=new MutableLiveData<>();
    public MutableLiveData<AnimeListResponse> userResults=new MutableLiveData<>();

    /**
     * Runs the same pattern three times, for topAnimes, recentAnimes and popularAnimes. A null
     * static field means no request has been made in this process, so the field is created and a
     * request is enqueued. Otherwise the existing LiveData is reused and nothing is sent, so a
     * second AnimeListViewModel gets the same three objects as the first without new network
     * calls.
     */
    public AnimeListViewModel(){
        AnimeRepository topRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedTop=AnimeRepository.topAnimes;
        if(cachedTop==null){
            // The static field is assigned before enqueue, and Retrofit's enqueue returns without
            // waiting, so the LiveData exists and can be observed before any response arrives.
            AnimeRepository.topAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> images=new ArrayList<>();
            ArrayList<String> ids=new ArrayList<>();
            ArrayList<String> animeIds=new ArrayList<>();
            topRepository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            topRepository.api.getOngoing().enqueue(new TopAnimesCallback(topRepository,titles,images,ids,animeIds));
            // Re-reading the static field after the request makes trending point at the object
            // just created rather than the null read above.
            cachedTop=AnimeRepository.topAnimes;
        }
        trending=cachedTop;
        AnimeRepository recentRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedRecent=AnimeRepository.recentAnimes;
        if(cachedRecent==null){
            AnimeRepository.recentAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> images=new ArrayList<>();
            ArrayList<String> ids=new ArrayList<>();
            ArrayList<String> animeIds=new ArrayList<>();
            recentRepository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            // The recent row uses getRecentlyAdded, and its callback gets this block's own
            // repository and fresh lists, the same way as the top block.
            recentRepository.api.getRecentlyAdded().enqueue(new RecentAnimesCallback(recentRepository,titles,images,ids,animeIds));
            cachedRecent=AnimeRepository.recentAnimes;
        }
        latest=cachedRecent;
        AnimeRepository popularRepository=new AnimeRepository();
        MutableLiveData<AnimeListResponse> cachedPopular=AnimeRepository.popularAnimes;
        if(cachedPopular==null){
            AnimeRepository.popularAnimes=new MutableLiveData<>();
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> images=new ArrayList<>();
            ArrayList<String> ids=new ArrayList<>();
            ArrayList<String> animeIds=new ArrayList<>();
            popularRepository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            // The popular row follows the same steps with getPopular and PopularAnimesCallback.
            popularRepository.api.getPopular().enqueue(new PopularAnimesCallback(popularRepository,titles,images,ids,animeIds));
            cachedPopular=AnimeRepository.popularAnimes;
        }
        popular=cachedPopular;
    }



    /**
     * Returns the shared subAnimes LiveData. The static field is created only when null, so
     * observers of an earlier call keep receiving later pages.
     */
    public MutableLiveData<AnimeListResponse> fetchSubPage(int offset){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.subAnimes;
        // the cached list is only reloaded when the requested offset changes
        if(results==null||offset!=AnimeRepository.subOffset){
            // Example: after fetchSubPage(0) then fetchSubPage(30), the second call reaches here
            // with subAnimes already set. No new object is made, and the page for 30 is requested
            // into the same LiveData.
            if(AnimeRepository.subAnimes==null){
                AnimeRepository.subAnimes=new MutableLiveData<>();
            }
            // The offset is stored before the request is sent. A repeat call with the same offset
            // returns the cached LiveData without a second request, even while the first is still
            // pending.
            AnimeRepository.subOffset=offset;
            repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            // A failure while building the object is swallowed. json then keeps its initial value,
            // and the request below still goes out with it.
            try{
                JSONObject object=new JSONObject();
                // For offset 30 the body is {"offset":30,"filter":""}.
                object.put("offset",offset);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            // The body is sent as JSON with a UTF-8 charset. SubAnimesCallback receives the
            // repository and four fresh lists, the same as every other fetch here.
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getSubGrid(body).enqueue(new SubAnimesCallback(repository,titles,images,ids,animeIds));
            results=AnimeRepository.subAnimes;
        }
        // subPageResults is updated even when no request was sent, so it always matches the
        // returned object.
        subPageResults=results;
        return subPageResults;
    }

    /**
     * Same scheme as fetchSubPage, with its own cache pair, allAnimes and allOffset.
     */
    public MutableLiveData<AnimeListResponse> fetchAllPage(int offset){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.allAnimes;
        // Example: calling fetchAllPage(0) twice in a row sends one getGrid request. The second
        // call skips this block and returns allAnimes as it is.
        if(results==null||offset!=AnimeRepository.allOffset){
            if(AnimeRepository.allAnimes==null){
                AnimeRepository.allAnimes=new MutableLiveData<>();
            }
            AnimeRepository.allOffset=offset;
            repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",offset);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            repository.api.getGrid(body).enqueue(new AllAnimesCallback(repository,titles,images,ids,animeIds));
            results=AnimeRepository.allAnimes;
        }
        allPageResults=results;
        return allPageResults;
    }

    /**
     * Unlike the paged fetchers, this has no cache check. Every call replaces
     * AnimeRepository.userList with a new LiveData and sends a new getMyAnimes request, so an
     * object returned by an earlier call is no longer the one this method hands out. The body
     * carries only the user id, for example {"u_id":"42"}.
     */
    public MutableLiveData<AnimeListResponse> fetchUserList(String userid) {
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        AnimeRepository.userList=new MutableLiveData<>();
        repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        String json="";
        try{
            JSONObject object=new JSONObject();
            object.put("u_id",userid);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.getMyAnimes(body).enqueue(new UserListCallback(repository,titles,images,ids,animeIds));
        userResults=AnimeRepository.userList;
        return userResults;
    }
    /**
     * Each search sends a request, even for a repeated term. The body always asks for offset 0
     * with an empty filter, for example {"offset":0,"filter":"","search":"abc"}.
     */
    public MutableLiveData<AnimeListResponse> searchDub(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        // dubSearchResults is read and set through the repository instance created above, while
        // searchSub reaches its field through the AnimeRepository class.
        if(repository.dubSearchResults==null){
            repository.dubSearchResults=new MutableLiveData<>();
        }
        repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchDub(body).enqueue(new DubSearchCallback(repository,titles,images,ids,animeIds));
        searchDubResults=repository.dubSearchResults;
        return searchDubResults;
    }

    /**
     * Sends the same body as searchDub, to the searchSub endpoint. subSearchResults is created
     * only when null, so repeated searches reuse one LiveData.
     */
    public MutableLiveData<AnimeListResponse> searchSub(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        if(AnimeRepository.subSearchResults==null){
            AnimeRepository.subSearchResults=new MutableLiveData<>();
        }
        repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.searchSub(body).enqueue(new SubSearchCallback(repository,titles,images,ids,animeIds));
        searchSubResults=AnimeRepository.subSearchResults;
        return searchSubResults;
    }
    /**
     * Sends the same offset-0 search body to the general search endpoint, handled by
     * SearchCallback. searchResults is again reached through the fresh repository instance.
     */
    public MutableLiveData<AnimeListResponse> searchAll(String search){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        if(repository.searchResults==null){
            repository.searchResults=new MutableLiveData<>();
        }
        repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        try{
            JSONObject object=new JSONObject();
            object.put("offset",0);
            object.put("filter","");
            object.put("search",search);
            json=object.toString();
        }catch(Exception e){}
        RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        repository.api.search(body).enqueue(new SearchCallback(repository,titles,images,ids,animeIds));
        searchResults=repository.searchResults;
        return searchResults;
    }

    /**
     * Backs the fragment's endless scroll, and the caller passes its running offset. dubAnimes is
     * created only when null, so each new page arrives through the LiveData the fragment already
     * observes.
     */
    public MutableLiveData<AnimeListResponse> fetchDubPage(int offset){
        String json="";
        AnimeRepository repository=new AnimeRepository();
        ArrayList<String> titles=new ArrayList<>();
        ArrayList<String> images=new ArrayList<>();
        ArrayList<String> ids=new ArrayList<>();
        ArrayList<String> animeIds=new ArrayList<>();
        MutableLiveData<AnimeListResponse> results=AnimeRepository.dubAnimes;
        // Example: with dubOffset at 20, fetchDubPage(20) returns dubAnimes untouched.
        // fetchDubPage(40) stores 40 and requests that page from getDubGrid.
        if(results==null||offset!=AnimeRepository.dubOffset){
            if(AnimeRepository.dubAnimes==null){
                AnimeRepository.dubAnimes=new MutableLiveData<>();
            }
            AnimeRepository.dubOffset=offset;
            repository.api=new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            try{
                JSONObject object=new JSONObject();
                object.put("offset",offset);
                object.put("filter","");
                json=object.toString();
            }catch(Exception e){}
            RequestBody body=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            // Only the endpoint and the callback type differ from fetchSubPage and fetchAllPage.
            // The request body has the same offset-and-filter shape.
            repository.api.getDubGrid(body).enqueue(new DubAnimesCallback(repository,titles,images,ids,animeIds));
            results=AnimeRepository.dubAnimes;
        }
        dubPageResults=results;
        return dubPageResults;
    }

    /**
     * These three getters return the shared objects chosen in the constructor and never start a
     * request.
     */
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
