/*
 * Contract for starting the plugin's features from its main instance and stopping them.
 */
package torvito.bukkit.launcher;

import torvito.bukkit.bps.BPSMain;

public interface BPSLaunch {
    void launch(BPSMain plugin);
    void shutdown();
}
