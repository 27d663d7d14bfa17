package ic;

public final class a_2 {

    private a_2() {
    }
}
