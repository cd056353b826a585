package br.com.alvonia.tc.server.gui;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Helpers for walking Swing component trees.
 */
public class SwingUtils {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private SwingUtils() {
    }

    /**
     * Searches the container's descendants, depth first, for the first component of the given
     * type whose bean property equals the value, e.g. the enabled JList inside a JFileChooser:
     * getDescendantOfType(JList.class, fileChooser, "Enabled", true). The property is read
     * through its getter (getXxx or isXxx). Returns null when no descendant matches.
     */
    public static <T extends Component> T getDescendantOfType(
            Class<T> clazz, Container container, String property, Object value) {

        for (Component component : container.getComponents()) {
            // A component is tested before its children, so a matching container wins over
            // matching descendants.
            if (clazz.isInstance(component) && Objects.equals(readProperty(component, property), value)) {
                return clazz.cast(component);
            }

            if (component instanceof Container) {
                T descendant = getDescendantOfType(clazz, (Container) component, property, value);
                if (descendant != null) {
                    return descendant;
                }
            }
        }

        return null;
    }

    private static Object readProperty(Component component, String property) {
        // Only the first letter is upper-cased, so "enabled" and "Enabled" both reach isEnabled.
        // An empty property makes charAt(0) throw.
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);

        // get is tried before is, so getXxx wins when a class has both.
        for (String prefix : new String[] { "get", "is" }) {
            try {
                Method getter = component.getClass().getMethod(prefix + name);
                return getter.invoke(component);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            } catch (ReflectiveOperationException e) {
                // A getter that exists but fails gives null, which matches only a null value.
                return null;
            }
        }

        // A component type with neither getter ends the whole search with this exception, even if
        // a later component would match.
        throw new IllegalArgumentException(
                "No property " + property + " in " + component.getClass().getName());
    }
}
