// Stand-in for mReady's debug-drawer annotations: markers only (the drawer that reads them is not built).
package net.mready.evo.drawer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Debug {
    /** A method the debug drawer offers as an action. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Action {
    }

    /** A field the debug drawer lets one edit. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Editable {
    }
}
