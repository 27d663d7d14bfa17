/*
 * A single shared instance whose string form is the fixed text kotlin.Unit.
 */
package app.version;

public final class UnitObject {
    public static final UnitObject INSTANCE = new UnitObject();

    private UnitObject() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
