/*
 * Shows one button per server in a RecyclerView, labelled by position as "Server 0", "Server 1"
 * and so on. Each bind attaches a ServerClickListener holding this adapter and the position. On a
 * tap that listener reads links at that position, so links needs at least as many entries as
 * servers, which sets the count.
 */
package app.download.episodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import watch.allanime.online.R;

public class ServerListAdapter extends RecyclerView.Adapter{
    /**
     * This adapter's own list, made empty by the constructor.
     */
    public ArrayList<ServerListAdapter.ServerViewHolder> holders;
    /**
     * Passed to each ServerClickListener through the adapter, which casts it to AnimeInfoPage.
     */
    public Context context;
    public ArrayList<String> servers;
    public ArrayList<String> links;

    public ServerListAdapter(Context context, ArrayList<String> names,ArrayList<String> links){
        this.context = context;
        this.servers = names;
        this.links = links;
        holders = new ArrayList<>();
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder{
        public Button serverButton;

        public ServerViewHolder(View v) {
            super(v);
            serverButton = v.findViewById(R.id.sbtn);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.server_item,parent,false);
        return new ServerListAdapter.ServerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
        ServerListAdapter.ServerViewHolder holder = (ServerListAdapter.ServerViewHolder) h;
        // The label uses the zero-based position, and the names in servers are never displayed.
        holder.serverButton.setText("Server "+i);
        holder.serverButton.setOnClickListener(new ServerClickListener(this, i));
        // Every bind appends, so a holder that is rebound after scrolling is added again, and the
        // list can grow past getItemCount.
        holders.add(holder);
    }

    @Override
    public int getItemCount()
    {
        return servers.size();
    }


}
