// Stand-in for PermissionsDispatcher's @NeedsPermission annotation. The app has no
// @RuntimePermissions class and no generated dispatcher, so the annotation only marks methods.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
