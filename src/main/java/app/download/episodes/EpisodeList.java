/*
 * Bundles one entry's labels, links and numbers lists. The constructor keeps the lists it is
 * passed, so later changes to them show here.
 */
package app.download.episodes;

import java.util.ArrayList;

public class EpisodeList {
    public ArrayList<String> labels;
    public ArrayList<String> links;
    public ArrayList<Integer> numbers;

    public EpisodeList(ArrayList<String> labels, ArrayList<String> links, ArrayList<Integer> numbers)
    {
        this.labels=labels;
        this.links=links;
        this.numbers=numbers;
    }
}
