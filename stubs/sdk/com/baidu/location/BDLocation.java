// Stand-in for the Baidu location SDK (com.baidu.location): one fix, read from stubs/location.properties
// (city, province, latitude, longitude, address) in the working directory.
package com.baidu.location;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class BDLocation {
    private final Properties p = new Properties();

    BDLocation() {
        try (Reader r = new InputStreamReader(new FileInputStream("stubs/location.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (Exception e) {
            // no settings file: a fix without city or address
        }
    }

    public String getCity() {
        return p.getProperty("city");
    }

    public String getProvince() {
        return p.getProperty("province");
    }

    public String getAddrStr() {
        return p.getProperty("address");
    }

    public double getLatitude() {
        return Double.parseDouble(p.getProperty("latitude", "0"));
    }

    public double getLongitude() {
        return Double.parseDouble(p.getProperty("longitude", "0"));
    }

    public float getRadius() {
        return 10f;
    }
}
