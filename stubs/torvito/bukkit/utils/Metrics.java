// Stand-in for bStats' client: the bStats service can't be reached here, and the served
// bstats-bukkit (2.x, 3.x) has no nested chart classes. It keeps the charts and sends nothing.
package torvito.bukkit.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    private final JavaPlugin plugin;
    private final int serviceId;
    private final List<SingleLineChart> charts = new ArrayList<>();

    public Metrics(JavaPlugin plugin, int serviceId) {
        this.plugin = plugin;
        this.serviceId = serviceId;
    }

    /**
     * Unlike bStats, the callables are never called.
     */
    public void addCustomChart(SingleLineChart chart) {
        charts.add(chart);
    }

    public static class SingleLineChart {
        private final String chartId;
        private final Callable<Integer> callable;

        public SingleLineChart(String chartId, Callable<Integer> callable) {
            this.chartId = chartId;
            this.callable = callable;
        }
    }
}
