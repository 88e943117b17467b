/*
 * Posts JSON to endpoints under serverUrl through AsyncTask subclasses, and turns the replies into
 * dialogs, a download page or stored sign-in data. FetchLinksTask fills the link fields and builds
 * the server dialog. The button listeners it attaches then run SignInTask,
 * CheckQuotaForQualityTask or CheckQuotaTask, and a passed check ends in showQualityDialog or
 * openDownloadPage. Each task makes its network call in doInBackground and reads the reply on the
 * main thread in onPostExecute. State between steps lives in this adapter's fields and the udata
 * preferences, and the static dialogs are shared by all instances.
 */
package app.download.episodes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.allanime.online.DownloadPage;
import watch.allanime.online.R;

/**
 * Grid of one anime's episodes. Tapping an episode fetches its links, then shows a server dialog
 * whose download buttons require a stored user id and a passed daily quota check. vurls,
 * videoUrls, videoUrls1 and episodeLinks hold the links of the latest fetch only.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    public Context context;
    /**
     * Each entry needs at least one number for its row label. Its labels are sent to the server on
     * a fetch, and its links are copied into episodeLinks.
     */
    public ArrayList<EpisodeList> episodes;
    /**
     * Listeners are attached in onCreateViewHolder, not here.
     */
    public InterstitialAd firstAd,secondAd;
    public String animeName;
    public String serverUrl;
    public ArrayList<String> vurls;
    /**
     * Null after a failed fetch, which stops the server dialog. A non-null empty list only hides
     * the first download button. showQualityDialog hands it to QualityAdapter.
     */
    public ArrayList<String> videoUrls;
    /**
     * Only its first entry is read, as the url for the download page.
     */
    public ArrayList<String> videoUrls1;
    public String animeTitle = "";
    public String episodeName = "";
    public ArrayList<String> episodeLinks;
    /**
     * Static, so whichever dialog was built last, by any instance, is the one the close buttons
     * and DismissClickListener dismiss.
     */
    public static AlertDialog serverDialog,qualityDialog;
    /**
     * Created in FetchLinksTask.onPreExecute and dismissed in its onPostExecute.
     */
    public Dialog progressDialog;

    public String adLabel = "Ad";
    /**
     * context must be an Activity for the dialogs, or the casts throw. Endpoint names are appended
     * straight to serverUrl, so it must end with "/", e.g. "host/api/" + "url_list.php".
     */
    public EpisodeAdapter(Context context, ArrayList<EpisodeList> episodes, String animeTitle,String animeName,String serverUrl) {

        this.context = context;
        this.episodes = episodes;
        this.animeTitle = animeTitle;
        this.animeName = animeName;
        this.serverUrl = serverUrl;
        firstAd = new InterstitialAd(context,"YOUR_PLACEMENT_ID_1");
        secondAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID_2");

    }

    // EpisodeViewHolder
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public TextView episodeText;
        public RelativeLayout episodeLayout;
        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            episodeText = itemView.findViewById(R.id.episode);
            episodeLayout = itemView.findViewById(R.id.relative_adapter);
        }
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episodeadapter, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(itemView);
        // Replaced on every new holder; both listeners are built with this adapter, so only the
        // last pair is in effect.
        firstAd.setAdListener(new FirstAdListener(this));
        secondAd.setAdListener(new SecondAdListener(this));
        return holder;
    }

    @Override
    public void onBindViewHolder(final EpisodeViewHolder holder, final int position) {

        // Alternates backgrounds: positions 0, 2, 4 get button_shape, and 1, 3, 5 get strip_shape.
        if(position % 2 == 0){
            holder.episodeLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.button_shape));
        }else{
            holder.episodeLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.strip_shape));
        }
        // Only the first number is shown; an entry with an empty numbers list throws
        // IndexOutOfBoundsException.
        holder.episodeText.setText("Episode "+episodes.get(position).numbers.get(0));

        // A new listener per bind captures the position of this bind.
        holder.episodeLayout.setOnClickListener(new EpisodeClickListener(this,position));

    }
    /**
     * Called by CheckQuotaForQualityTask after a passed check. Lists the current videoUrls in a
     * two-column grid, in a dialog kept in the static qualityDialog.
     */
    public void showQualityDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder((Activity) context);
        View mView = ((Activity) context).getLayoutInflater().inflate(R.layout.downloadlist, null);
        ((TextView)mView.findViewById(R.id.title)).setText("Choose Download Quality");
        mBuilder.setView(mView);
        ImageView back = mView.findViewById(R.id.close_btn);
        RecyclerView recyclerView = mView.findViewById(R.id.recyclerview);
        QualityAdapter qualityAdapter = new QualityAdapter(context,videoUrls,episodeName,serverUrl);
        recyclerView.setAdapter(qualityAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        qualityDialog = mBuilder.create();
        qualityDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        qualityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Any exception from dismiss or show is swallowed, and the dialog just doesn't appear.
            if (qualityDialog != null) {
                qualityDialog.dismiss();

                qualityDialog.show();
            }
        }catch (Exception e){

        }
        // The listener reads the static field when tapped, so it closes whatever dialog
        // qualityDialog holds at that time.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    /**
     * Called by CheckQuotaTask after a passed check. ServerDownloadClickListener starts that check
     * only when videoUrls1 is non-empty at click time.
     */
    public void openDownloadPage(){

        Intent downloadIntent = new Intent(context, DownloadPage.class);
        // DownloadPage's static ad counter is reset before every launch.
        DownloadPage.adLoadCount = 0;
        downloadIntent.putExtra("title",animeTitle);
        downloadIntent.putExtra("url",videoUrls1.get(0));
        context.startActivity(downloadIntent);

    }

    /**
     * The params array must be a String[] holding the position as decimal text and the episode
     * name, e.g. {"3", name} selects episodes.get(3). The result is always null, and each outcome
     * is left in the adapter's fields.
     */
    public class FetchLinksTask extends AsyncTask{

        // Gives the click listeners of the server dialog access to this adapter
        EpisodeAdapter episodeAdapter() {
            return EpisodeAdapter.this;
        }
        @Override
        public Object doInBackground(Object[] objects) {

            String[] params = (String[]) objects;
            try {
                // A non-numeric position throws NumberFormatException, which neither catch covers,
                // so it escapes doInBackground.
                int pos = Integer.parseInt(params[0]);
                URL url = new URL(serverUrl+"url_list.php");
                JSONArray jsonIds = new JSONArray();
                ArrayList<String> labels = episodes.get(pos).labels;
                for(int  i = 0 ; i < labels.size(); i++){
                    jsonIds.put(labels.get(i));
                }
                // Body shape: {"ids": [labels in order], "anime_name": animeName, "ep_name":
                // params[1]}.
                JSONObject body = new JSONObject();
                body.put("ids",jsonIds);
                body.put("anime_name",animeName);
                body.put("ep_name",params[1]);
                String jsonString = body.toString();
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) makes the request a POST that carries the JSON body.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                OutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
                writer.write(jsonString);
                writer.flush();
                writer.close();
                os.close();
                // An HTTP error status makes getInputStream throw IOException, which ends in the
                // catch below.
                InputStream is = httpURLConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String line;

                // Lines are joined without separators, which the JSON parsing below doesn't need.
                while ((line = br.readLine()) != null){
                    response.append(line);
                }

                // Lists are replaced only after the whole response has been read. A failed fetch
                // sets videoUrls to null, so no dialog appears.
                vurls = new ArrayList<>();
                videoUrls = new ArrayList<>();
                videoUrls1 = new ArrayList<>();
                episodeLinks = new ArrayList<>();

                Log.e("Result",response.toString());
                // A JSONException from here on also ends with videoUrls null.
                JSONObject jsonResponse = new JSONObject(response.toString());
                // Each key is optional: a missing vurl, download, videos or videos1 leaves its
                // list empty rather than failing.
                if(jsonResponse.has("vurl")){
                    JSONArray vurl = jsonResponse.getJSONArray("vurl");
                    for(int i = 0 ; i < vurl.length() ; i++){
                        vurls.add(vurl.getString(i));
                    }
                }

                if(jsonResponse.has("download")){
                    JSONObject download = jsonResponse.getJSONObject("download");
                    if(download.has("videos")) {
                        JSONArray videos = download.getJSONArray("videos");
                        for (int i = 0; i < videos.length(); i++) {
                            videoUrls.add(videos.getString(i));
                        }
                    }
                    if(download.has("videos1")) {
                        JSONArray videos = download.getJSONArray("videos1");
                        for (int i = 0; i < videos.length(); i++) {
                            videoUrls1.add(videos.getString(i));
                        }
                    }
                }

                // Links are copied so ServerListAdapter gets them alongside vurls.
                ArrayList<String> links = episodes.get(pos).links;
                for(int i = 0 ; i < links.size(); i++){
                    episodeLinks.add(links.get(i));
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Only videoUrls is set to null, and it is the one field onPostExecute checks.
                videoUrls = null;
            } catch (JSONException e) {
                e.printStackTrace();
                videoUrls = null;
            }

            // The fields carry the result, so onPostExecute ignores this value.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The please-wait dialog closes whether or not the fetch worked.
            progressDialog.dismiss();
            // Null when this fetch failed. An empty vurls still shows the dialog.
            if(videoUrls != null){
                for(int i = 0 ; i < vurls.size() ; i++){
                    Log.e("List",vurls.get(i));
                }
                AlertDialog.Builder mBuilder = new AlertDialog.Builder((Activity) context);
                View mView = ((Activity) context).getLayoutInflater().inflate(R.layout.serverlist, null);
                mBuilder.setView(mView);


                ImageView back = mView.findViewById(R.id.close_btn);
                Button downloadBtn = mView.findViewById(R.id.download);
                Button downloadBtn1 = mView.findViewById(R.id.download1);
                // Hidden when download.videos was absent or empty, leaving only the buttons that
                // have links.
                if(videoUrls.size() == 0){
                    downloadBtn.setVisibility(View.GONE);
                }


                // Both listeners reach this adapter through this task's episodeAdapter(), and get
                // mView so they can find the dialog's login button.
                downloadBtn.setOnClickListener(new DownloadLoginClickListener(this,mView));

                if(videoUrls1.size() == 0){
                    downloadBtn1.setVisibility(View.GONE);
                }


                downloadBtn1.setOnClickListener(new ServerDownloadClickListener(this,mView));
                RecyclerView recyclerView = mView.findViewById(R.id.recyclerview);
                ServerListAdapter serverAdapter = new ServerListAdapter(context,vurls,episodeLinks);
                recyclerView.setAdapter(serverAdapter);
                recyclerView.setLayoutManager(new GridLayoutManager(context,2));
                // Kept in the static field so DismissClickListener can close it.
                serverDialog = mBuilder.create();

                serverDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                try {
                    if (serverDialog != null) {
                        serverDialog.dismiss();
                        serverDialog.show();

                    }
                }catch (Exception e){

                }
                back.setOnClickListener(new DismissClickListener(this));

            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the wait dialog is up during the
            // request.
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.pleasewait);
            progressDialog.show();

        }
    }

    /**
     * Takes a String[] of Facebook id, full name and email, as the download click listeners build
     * it. Returns the reply body, or null after any exception.
     */
    public class SignInTask extends AsyncTask{

        @Override
        public Object doInBackground(Object[] objects) {
            String[] params = (String[]) objects;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fb_id",params[0]);
                jsonObject.put("name",params[1]);
                jsonObject.put("email",params[2]);

                String jsonString = jsonObject.toString();

                URL url = new URL(serverUrl+"signin.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                OutputStream os  = new BufferedOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"utf-8"));

                writer.write(jsonString);
                writer.flush();
                writer.close();
                os.close();

                InputStream is;
                // Status 400 and above is read from the error stream, so an error body still
                // reaches onPostExecute.
                if(httpURLConnection.getResponseCode() < 400){
                    is = httpURLConnection.getInputStream();
                }else{
                    is = httpURLConnection.getErrorStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String inputLine;

                while((inputLine = reader.readLine()) != null){
                    response.append(inputLine);
                }

                is.close();

                return response.toString();

            }catch (Exception e){

            }
            // A null result makes onPostExecute do nothing, with no message.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);

            if(result != null){
                try {
                    JSONObject response = new JSONObject(result);
                    Toast toast;
                    // An "error" of 1 means failure; any other integer counts as success. A
                    // missing key throws and shows the same message through the catch.
                    if(response.getInt("error") == 1){
                        toast = Toast.makeText(context,"Something is going wrong. Please  try again later!",Toast.LENGTH_LONG);
                    }else{

                        String uId = response.getString("u_id");
                        String id = response.getString("fb_id");
                        String name = response.getString("name");

                        // Saving "user" here makes the stored user id the click listeners check
                        // for, so the next tap takes the quota path.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("udata",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString("name",name);
                        editor.putString("user",uId);
                        editor.putString("id",id);
                        editor.apply();

                        // No download starts here; the user has to tap again.
                        toast = Toast.makeText(context,"Successfully logged in. Please! try again.",Toast.LENGTH_LONG);
                    }

                    toast.show();

                }catch (Exception e){


                    Log.e("Exc",e.getMessage());
                    Toast toast = Toast.makeText(context,"Something is going wrong. Please  try again later!",Toast.LENGTH_LONG);


                    toast.show();

                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Sends {u_id, date, check: "0"} to checkIsable.php. The date is today's in the dd-MMM-yyyy
     * pattern with the default locale and time zone, so the month abbreviation follows the device
     * language.
     */
    public class CheckQuotaTask extends AsyncTask{

        @Override
        public Object doInBackground(Object[] objects) {

            String[] params = (String[]) objects;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("u_id",params[0]);
                Date date = Calendar.getInstance().getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

                String today = sdf.format(date);
                jsonObject.put("date",today);
                jsonObject.put("check","0");

                String jsonString = jsonObject.toString();

                URL url = new URL(serverUrl+"checkIsable.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                OutputStream os  = new BufferedOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"utf-8"));

                writer.write(jsonString);
                writer.flush();
                writer.close();
                os.close();

                InputStream is;
                // As in SignInTask, an error status is read from the error stream so its body
                // still gets parsed.
                if(httpURLConnection.getResponseCode() < 400){
                    is = httpURLConnection.getInputStream();
                }else{
                    is = httpURLConnection.getErrorStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String inputLine;

                while((inputLine = reader.readLine()) != null){
                    response.append(inputLine);
                }

                is.close();

                return response.toString();

            }catch (Exception e){

                // String.valueOf logs the text "null" when the exception has no message.
                Log.e("Exc",String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);

            if(result != null){
                try{
                    JSONObject response = new JSONObject(result);
                    // An isAble of "0" means the limit is used up; any other value opens the
                    // download page. A missing isAble or a body that isn't JSON ends in the catch
                    // message.
                    if(response.getString("isAble").equals("0")){
                        Toast.makeText(context,"You have exhausted your daily limit. You can download only 5 videos per day.",Toast.LENGTH_LONG).show();
                    }else{

                        openDownloadPage();
                    }

                }catch (Exception e){
                    Log.e("Exc",result+"--"+e.getMessage());
                    Toast toast = Toast.makeText(context,"Something is going wrong. Please  try again later!",Toast.LENGTH_LONG);


                    toast.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Same request and reply handling as CheckQuotaTask; only the success step differs, opening
     * the quality dialog instead of the download page.
     */
    public class CheckQuotaForQualityTask extends AsyncTask{

        @Override
        public Object doInBackground(Object[] objects) {

            String[] params = (String[]) objects;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("u_id",params[0]);
                Date date = Calendar.getInstance().getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

                String today = sdf.format(date);
                jsonObject.put("date",today);
                jsonObject.put("check","0");

                String jsonString = jsonObject.toString();

                URL url = new URL(serverUrl+"checkIsable.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                OutputStream os  = new BufferedOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"utf-8"));

                writer.write(jsonString);
                writer.flush();
                writer.close();
                os.close();

                InputStream is;
                if(httpURLConnection.getResponseCode() < 400){
                    is = httpURLConnection.getInputStream();
                }else{
                    is = httpURLConnection.getErrorStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String inputLine;

                while((inputLine = reader.readLine()) != null){
                    response.append(inputLine);
                }

                is.close();

                return response.toString();

            }catch (Exception e){

                Log.e("Exc",String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);

            if(result != null){
                try{
                    JSONObject response = new JSONObject(result);
                    if(response.getString("isAble").equals("0")){
                        Toast.makeText(context,"You have exhausted your daily limit. You can download only 5 videos per day.",Toast.LENGTH_LONG).show();
                    }else{
                        showQualityDialog();
                    }

                }catch (Exception e){
                    Log.e("Exc",result+"--"+e.getMessage());
                    Toast toast = Toast.makeText(context,"Something is going wrong. Please  try again later!",Toast.LENGTH_LONG);


                    toast.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
