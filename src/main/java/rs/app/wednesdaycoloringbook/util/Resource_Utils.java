package rs.app.wednesdaycoloringbook.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class which holds lists of resource links.
 */

public final class Resource_Utils {

    private Resource_Utils(){}
    /**
     * Both lists start empty and are public and mutable, so any code can fill them at runtime.
     */
    public static List<String> links = new ArrayList<>();
    public static List<String> pr_links = new ArrayList<>();
}
