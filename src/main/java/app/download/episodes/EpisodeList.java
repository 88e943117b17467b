package app.download.episodes;

import java.util.ArrayList;

/**
 * Three parallel lists where the same index in each describes one entry.
 */
public class EpisodeList {
    public ArrayList<String> labels;
    public ArrayList<String> titles;
    public ArrayList<Integer> numbers;

    public EpisodeList(ArrayList<String> labels, ArrayList<String> titles, ArrayList<Integer> numbers)
    {
        this.labels=labels;
        this.titles=titles;
        this.numbers=numbers;
    }
}
