package eu.weldanor.ade.energy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The usage zones of a building. */
public class UsageZones {

    private final List<UsageZone> usageZone = new CopyOnWriteArrayList<>();

    /** Returns the live, thread-safe list of zones */
    public List<UsageZone> getUsageZone() {
        return usageZone;
    }
}
