/*
 * A plain holder of four public strings, set once by the constructor; toString gives, for example,
 * "Foo - Bar" for name Foo and description Bar.
 */
package unnamed;

/**
 * One entry of R.array.otherapps: "name%description%icon%packageName". The list shows its text.
 */
public final class OtherApp {
    public String name;
    public String description;
    public String icon;
    public String packageName;

    public OtherApp(String name, String description, String icon, String packageName) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return name + " - " + description;
    }
}
