/* Stand-in for the Hyphenate chat SDK's client listener (data migration from an old SDK; never due here). */
package com.hyphenate;

public interface EMClientListener {
    void onMigrate2x(boolean success);
}
