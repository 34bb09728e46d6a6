/*
 * Path helpers that split a path at its last slash and rebuild a list of paths.
 */
package im.ananse.realmpersistence.util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PathUtils
{
    /**
     * Splits at the last slash: "a/b/c" gives ("a/b", "c"); a path without a slash throws, so
     * callers must check for one first.
     */
    public static Pair<String, String> splitPath(String path)
    {
        int pos = path.lastIndexOf('/');
        return new Pair<>(path.substring(0, pos), path.substring(pos + 1));
    }

    // Reduces each entry to its parent path, then adds newOne and drops current.
    public static List<String> rewriteList(String current, String newOne, List<String> parentList)
    {
        List<String> tmpList = new ArrayList<>();

        Pair<String, String> pair;
        for (String entry : parentList)
        {
            // Only entries with a slash are split, as splitPath needs one; others are kept as they
            // are.
            if (entry.contains("/"))
            {
                pair = splitPath(entry);
                tmpList.add(pair.first);
            }
            else
            {
                tmpList.add(entry);
            }
        }

        tmpList.add(newOne);
        // Removes just the first matching entry, after the reduction: with ["x/y", "z"], current
        // "z" and newOne "w", the result is ["x", "w"].
        tmpList.remove(current);

        return tmpList;
    }
}
