/*
 * Renders a tree of named nodes as text, indenting each deeper level by one more tab.
 */
package app.debug

import java.util.HashMap

class TreeDump {
    val children: HashMap<String, TreeDump> = HashMap()

    fun dump(prefix: String): String {
        var out = prefix + "<value>: null\n"
        if (children.isEmpty()) {
            out += prefix + "<empty>"
        } else {
            children.forEach { (t, u) ->
                out += "$prefix$t:\n"
                // Leaves end without a newline, so one is appended here.
                out += "${u.dump("$prefix\t")}\n"
            }
        }
        return out
    }

}
