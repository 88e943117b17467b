/*
 * Shows one button per download URL. When a button is tapped, it makes two server calls before
 * queuing the file with the system DownloadManager. DownloadClickListener fills downloadUrl and
 * downloadTitle and starts CheckLimitTask, whose reply chooses between a daily-limit toast and
 * DownloadTask; DownloadTask posts again and then enqueues the download. Both tasks POST a JSON
 * body with the user id and the current date to checkIsable.php under baseUrl, and the two bodies
 * differ only in one added key. Network work runs in doInBackground, while toasts and the enqueue
 * happen in onPostExecute on the main thread.
 */
package app.download.episodes;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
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

import org.json.JSONObject;

import watch.allanime.online.R;

public class QualityAdapter extends RecyclerView.Adapter{
    /**
     * "checkIsable.php" is appended directly, so this must end with a slash for the script to sit
     * under it rather than be joined onto its last path segment.
     */
    public String baseUrl;
    /**
     * One download URL per row. The button label comes from substrings of each URL, and the tapped
     * URL becomes downloadUrl.
     */
    public ArrayList<String> qualities;
    public String episodeName = "";
    /**
     * Holds the holders bound by this adapter. Each bind appends, so rebinding a row adds it again.
     */
    public ArrayList<QualityViewHolder> holders;
    public Context context;
    /**
     * downloadUrl and downloadTitle are written by DownloadClickListener on each tap and read only
     * when DownloadTask finishes, so a tap made in between changes the file and title of the
     * pending download.
     */
    public String downloadUrl;
    public String downloadTitle;
    /**
     * Expects a one-element String[] holding the user id. Returns the reply body, or null after
     * any exception such as an unreachable server.
     */
    public class CheckLimitTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String u_id = ((String[])objects)[0];
            String result = null;
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("u_id",u_id);
                Date date= Calendar.getInstance().getTime();
                // The date travels as text in dd-MMM-yyyy form, with the month name taken from the
                // device's default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                String onlyDate= formatter.format(date);
                obj.put("date",onlyDate);
                // This body carries a "check" key, where DownloadTask sends "insert" to the same
                // script.
                obj.put("check","0");
                String data = obj.toString();

                java.net.URL url = new URL(baseUrl + "checkIsable.php");
                HttpURLConnection connection= (HttpURLConnection) url.openConnection();
                // With output enabled and the body written, HttpURLConnection sends the request as
                // a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream outstream=new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outstream, "utf-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outstream.close();
                InputStream inputStream ;

                // Codes below 400 are read from the normal stream and 400 or above from the error
                // stream, so an error body is returned like a success body.
                if(connection.getResponseCode()<HttpURLConnection.HTTP_BAD_REQUEST){
                    inputStream=connection.getInputStream();
                }else{
                    inputStream=connection.getErrorStream();
                }

                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                String resp="";
                String line;
                // Lines are joined with no separator, so a reply spread over several lines becomes
                // one string.
                while((line=reader.readLine())!=null){
                    resp=resp+line;
                }
                inputStream.close();
                Log.e("Responseser",resp);
                return resp;
            }catch (Exception exc)
            {
                Log.e("Exc",String.valueOf(exc.getMessage()));
            }
            return result;
        }

        @Override
        public void onPostExecute(Object ob) {
            String result = (String) ob;
            super.onPostExecute(result);
            try
            {
                Log.e("Dataset",result);
                // The reply must be a JSON object with an "isAble" entry. "0" stops with the limit
                // toast, and any other value goes on to DownloadTask. A non-JSON body or a missing
                // key throws and lands in the catch below.
                if(result!=null) {
                    JSONObject obj = new JSONObject(result);
                    String isAble = obj.getString("isAble");
                    if(isAble.equals("0"))
                    {
                        Toast.makeText(context,"You have exhausted your daily limit. You can download only 5 videos per day.",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The user id is read again from the udata prefs rather than passed along.
                        // If it is gone by now, no download starts and no message appears.
                        SharedPreferences preferences = context.getSharedPreferences("udata", Context.MODE_PRIVATE);
                        String userId = preferences.getString("user", null);
                        if(userId!=null) {
                            new DownloadTask().execute(new String[]{userId});
                        }
                    }
                }


            }catch (Exception exc)
            {
                Log.e("Exc",result+"--"+exc.getMessage());
                // Any exception in this method ends with this toast and no download.
                Toast.makeText(context,"Something is going wrong. Please  try again later!",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Posts the user id and date again, this time with an "insert" key, and when that finishes
     * hands downloadUrl to the system DownloadManager.
     */
    public class DownloadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String u_id = ((String[])objects)[0];
            String result = null;
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("u_id",u_id);
                Date date= Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                String onlyDate= formatter.format(date);
                obj.put("date",onlyDate);
                obj.put("insert","0");
                String data = obj.toString();
                java.net.URL url = new URL(baseUrl + "checkIsable.php");
                HttpURLConnection connection= (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream outstream=new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outstream, "utf-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outstream.close();
                InputStream inputStream ;


                if(connection.getResponseCode()<HttpURLConnection.HTTP_BAD_REQUEST){
                    inputStream=connection.getInputStream();
                }else{
                    inputStream=connection.getErrorStream();
                }

                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                String resp="";
                String line;
                while((line=reader.readLine())!=null){
                    resp=resp+line;
                }
                inputStream.close();
                Log.e("Responseser",resp);
                return resp;

            }catch (Exception exc)
            {
                Log.e("Exc",String.valueOf(exc.getMessage()));
            }
            return result;

        }

        @Override
        public void onPostExecute(Object ob) {
            // The reply is not inspected: the download is enqueued whether s holds a body or is
            // null.
            String s = (String) ob;
            super.onPostExecute(s);

            // downloadUrl must be an http or https URI, since DownloadManager.Request rejects
            // other schemes.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

            request.setDescription("Downloading " + downloadTitle);
            request.setTitle("Downloading " + downloadTitle);

            // HONEYCOMB is API 11. From there on, the finished file is offered to the media
            // scanner and the notification stays after completion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // Saves to the public Downloads folder as the title plus ".mp4". For example, "Episode
            // 3" becomes "Episode 3.mp4"; the quality is not part of the name, so two qualities of
            // one episode get the same name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadTitle + ".mp4");

// get download service and enqueue file
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            // Confirms only that the request was queued with DownloadManager, not that the
            // transfer succeeds.
            Toast.makeText(context,"Downloading Started",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Labels the button with the first marker found in the URL, checked in the order 360p, 480p,
     * 720p, 1080p, orginalP. A URL holding both "720p" and "1080p" shows 720p, and one holding
     * none shows Unknown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QualityViewHolder myHolder = (QualityViewHolder) holder;
        if(qualities.get(position).contains("360p")) {
            myHolder.button.setText("360p");
        }
        else if(qualities.get(position).contains("480p"))
        {
            myHolder.button.setText("480p");
        }
        else if(qualities.get(position).contains("720p"))
        {
            myHolder.button.setText("720p");
        }
        else if(qualities.get(position).contains("1080p"))
        {
            myHolder.button.setText("1080p");
        }
        else if(qualities.get(position).contains("orginalP"))
        {
            myHolder.button.setText("orginalP");
        }
        else
        {
            myHolder.button.setText("Unknown");
        }


        // A new listener replaces the old one on each bind, so a recycled button downloads the row
        // it currently shows.
        myHolder.button.setOnClickListener(new DownloadClickListener(this,position));
        holders.add(myHolder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // Every row inflates server_item, whose sbtn view must be a Button for QualityViewHolder to
       // hold it.
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item,parent,false);
       return new QualityViewHolder(view);
    }

    /**
     * Starts this adapter's holders list empty.
     */
    public QualityAdapter(Context context, ArrayList<String> qualities, String episodeName, String baseUrl)
    {
        this.context=context;
        this.qualities=qualities;
        this.episodeName=episodeName;
        this.baseUrl=baseUrl;
        holders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One row per quality URL; an empty list shows no buttons.
        return qualities.size();
    }

    public class QualityViewHolder extends RecyclerView.ViewHolder
    {
        public Button button;

        public QualityViewHolder(View itemView)
        {
            super(itemView);
            button = itemView.findViewById(R.id.sbtn);
        }
    }
}
