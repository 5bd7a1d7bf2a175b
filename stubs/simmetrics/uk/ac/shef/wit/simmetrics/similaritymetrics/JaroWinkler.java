/*
 * Stand-in for the SimMetrics class of this name, which no registry serves. It holds only the
 * members InfoParser calls and hands the work on to simmetrics-core's StringMetrics.jaroWinkler().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class JaroWinkler {
    private final StringMetric metric = StringMetrics.jaroWinkler();

    // Jaro-Winkler similarity of the two strings, from 0 (unlike) to 1 (equal)
    public float getSimilarity(String first, String second) {
        return metric.compare(first, second);
    }

    public float[] batchCompareSet(String[] set, String query) {
        float[] results = new float[set.length];
        for (int i = 0; i < set.length; i++) {
            results[i] = getSimilarity(set[i], query);
        }
        return results;
    }
}
