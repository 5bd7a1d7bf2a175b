package Backend.Manager.Components;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Jaro;
import uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler;
import uk.ac.shef.wit.simmetrics.similaritymetrics.QGramsDistance;

/**
 * Parse info from filename, match against database
 */
public class InfoParser {
    ArrayList<HashMap<Integer,String[]>> idList;
    String[] TITLE_LIST = new String[0];

    /**
     * Parse a filename using a list of regexes, extracting the title and episode number
     * @param filename The filename to parse
     * @return an array of size 2, containing the title and episode number, or null for an OP/ED
     */
    public String[] parseFilename(String filename) throws SQLException, IOException {
        Matcher m1,m2,m3,m4;
        Pattern p1,p2,p3,p4;
        String episode = null;

        String temp1 = filename.replaceAll("(\\[|\\()(.*?)(\\]|\\))", ""); //remove [*], (*)
        temp1 = temp1.replaceAll("((?<!\\w)(-))|((-)(?!\\w))", ""); //Remove dashes that aren't within alphanumeric chars
        temp1 = temp1.replaceAll("\\.([^.]*)$",""); //remove file extension
        temp1 = temp1.replaceAll("_"," "); //replace _ with spaces
        temp1 = temp1.replaceAll("(Ep|ep|EP|Episode)(?=\\d)",""); //remove "Ep, ep, EP" or "Episode" (if followed by a digit to avoid non-episode titles)
        temp1 = temp1.replaceAll("^(.*?(\\[|\\())",""); //remove everything in front of first [ or (.
        temp1 = temp1.replaceAll("(?<=\\w{2,})(\\.)(?=\\w{2,})"," "); //replace . between alphanumeric chars with a space
        if(temp1.startsWith(" "))
            temp1 = temp1.substring(1);

        //Query for v2's, store in episode, remove from title
        p1 = Pattern.compile("((\\d*)(v)(\\d))|((\\d+)(\\s+v)(\\d))"); //Matches <number>v<number(v2), <number> v<number> (v2)
        m1 = p1.matcher(temp1);
        if (m1.find()) {
            episode = m1.group().replaceAll("\\s*", "");
            temp1 = temp1.replaceAll("(((\\d*)(v)(\\d))|((\\d+)(\\s+v)(\\d)))(.*)", "");
        }

        //Query for episode, store in episode, remove from title
        p2 = Pattern.compile("\\d+(\\.\\d+)");
        m2 = p2.matcher(temp1);
        if (m2.find()) {
            episode = m2.group().replaceAll("\\s*", "");
            temp1 = temp1.replaceAll("(\\d+(\\.\\d+))(.*)", "");
        }
        p3 = Pattern.compile("(\\s+\\d+\\s+)|(\\s+\\d+)");
        m3 = p3.matcher(temp1);
        if (m3.find()) {
            episode = m3.group().replaceAll("\\s*", "");
            temp1 = temp1.replaceAll("((\\s+\\d+\\s+)|(\\s+\\d+))(.*)", "");
        }

        //Query for OP/ED's
        p4 = Pattern.compile("((\\s+OP\\s+)|(\\s+OP))|((\\s+op\\s+)|(\\s+op))|((\\s+Op\\s+)|(\\s+Op))|((\\s+ED\\s+)|(\\s+ED))|((\\s+ed\\s+)|(\\s+ed))|((\\s+Ed\\s+)|(\\s+Ed))|((\\s+Opening\\s+)|(\\s+Opening))|((\\s+opening\\s+)|(\\s+opening))|((\\s+Ending\\s+)|(\\s+Ending))|((\\s+ending\\s+)|(\\s+ending))");
        m4 = p4.matcher(temp1);
        if(m4.find()) {
            return null;
        }


        //Remove episode if starts with a letter
        if (episode!=null && Character.isLetter(episode.charAt(0))) {
            episode = null;
        }

        //Final title string cleanup
        temp1 = temp1.trim().replaceAll("(\\-)$","").trim(); //Remove dash that is the last character in the title
        temp1 = temp1.replaceAll("[^a-zA-Z0-9!]", ""); //remove all non-alphanumeric chars, except "!"

        return new String[]{temp1, episode};
    }

    /**
     * Match the string against the database to find a Zenbu ID
     * @param query The search string to match
     * @return the Zenbu ID, or -1 if not found
     */
    public int matchTitle(String query) {
        //Check alternative titles first, then search the title list with Jaro+JaroWinkler+QGramsDistance
        Jaro j = new Jaro();
        JaroWinkler jw = new JaroWinkler();
        QGramsDistance qg = new QGramsDistance();
        ArrayList<HashMap> altTitleList = new ArrayList<>();

        try {
            altTitleList = H2Manager.INSTANCE.getAllAlternativeAnimeTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(HashMap hm: altTitleList) {
            String altName = (String)hm.get("altTitle");
            double av1 = j.getSimilarity(altName,query);
            double av2 = jw.getSimilarity(altName,query);
            if(((av1+av2)/2)>=0.95) { //Stop if confident enough it's the same anime (can be adjusted)
                return (Integer)hm.get("zenbuID");
            }
        }

        float[] a = j.batchCompareSet(TITLE_LIST,query.toLowerCase());
        float[] b= jw.batchCompareSet(TITLE_LIST,query.toLowerCase());
        float[] c= qg.batchCompareSet(TITLE_LIST,query.toLowerCase());

        float ax = 0;
        float bx = 0;
        float cx = 0;

        int chosena=0;
        int chosenb=0;
        int chosenc=0;
        int chosen=-1;

        //Find the maximum (highest similarity) value from each algorithm
        for(int i=0; i<a.length; i++) {
            if(a[i]>ax) {
                ax=a[i];
                chosena=i;
            }
            if(b[i]>bx) {
                bx=b[i];
                chosenb=i;
            }
            if(c[i]>cx) {
                cx=c[i];
                chosenc=i;
            }
        }

        //If several of them chose the same title -> sum their values
        if(chosena==chosenb) {
            if(chosena==chosenc) {
                ax+=bx+cx;
                bx=0;
                cx=0;
            } else
            {
                ax+=bx;
                bx=0;
            }
        } else {
            if (chosena==chosenc) {
                ax+=cx;
                cx=0;
            } else {
                if (chosenb==chosenc) {
                    bx+=cx;
                    cx=0;
                }
            }
        }

        //Find the maximum value overall
        if(ax>bx && ax>cx)
            chosen = chosena;
        else if(bx>ax && bx>cx)
            chosen = chosenb;
        else if(cx>ax && cx>bx)
            chosen = chosenc;

        // No title scored above the others
        if(chosen == -1)
            return -1;
        return getZenbuID(chosen);
    }

    /**
     * Get the Zenbu ID for a matched title
     * @param i Title list offset
     * @return the Zenbu ID for the title. Returns -1 if not found
     */
    public int getZenbuID(int i) {
        String query = TITLE_LIST[i];
        for(HashMap hm: idList) {
            for(String s: (String[])hm.get("titles")) {
                if(query.equals(s))
                    return (Integer)hm.get("zenbuID");
            }
        }
        return -1;
    }

    /**
     * Load titles from the database for in-memory searching for matches
     */
    public void initializeTitleList() {
        try {
            idList = H2Manager.INSTANCE.getAllTitles();
            ArrayList<String> temp = new ArrayList<>();
            //Titles should be in lower case
            for(HashMap hm: idList) {
                temp.addAll(Arrays.asList((String[]) hm.get("titles")));
            }
            TITLE_LIST = temp.toArray(new String[temp.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
