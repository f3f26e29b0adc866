// Stand-in for the app's backend (cannot be had here): a province and its cities (store addresses).
package backend;

import java.util.ArrayList;
import java.util.List;

public class Province {
    public int id;
    public String name;
    public List<City> cities = new ArrayList<>();

    public static class City {
        public int id;
        public String name;
    }
}
