/*
 * Value object for a place: six strings and a pinned flag, defaulting to empty strings and a fixed
 * city that the constructor keeps for any null argument. toBytes and fromBytes share one layout: a
 * boolean and then six writeUTF strings in the order ready, city, district, displayDistrict,
 * street, region, detail. The two methods must therefore change together. Equality depends only on
 * district.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RouteRecord {
    private boolean ready = false;
    private String district = "";
    private String displayDistrict = "";
    private String street = "";
    private String region = "";
    private String detail = "";
    private String city = "北京";

    public RouteRecord() {
    }

    public RouteRecord(String city, String district, String street, String raw, String detail) {
        if (city != null) {
            this.city = city;
        }
        if (district != null) {
            // The constructor gives both district fields the same value.
            this.district = district;
            this.displayDistrict = district;
        }
        if (street != null) {
            this.street = street;
        }
        if (raw != null) {
            this.region = raw;
        }
        if (detail != null) {
            this.detail = detail;
        }
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCity() {
        return this.city;
    }

    /// What the fields hold: ready = pinned to the top, district = Icode (ic),
    /// displayDistrict = Icode of the search centre (ric), street = name (pn), region = address (pa),
    /// detail = phone (pt).
    public boolean isTop() {
        return this.ready;
    }

    public void setTop(boolean top) {
        this.ready = top;
    }

    public String getIc() {
        return this.district;
    }

    public String getRic() {
        return this.displayDistrict;
    }

    public String getName() {
        return this.street;
    }

    public void setName(String name) {
        this.street = name;
    }

    public String getDescription() {
        return this.region;
    }

    public void setDescription(String description) {
        this.region = description;
    }

    public String getPhone() {
        return this.detail;
    }

    /**
     * Every string must be non-null, since writeUTF throws on null, and each must encode to at
     * most 65535 bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bios = new ByteArrayOutputStream();
        DataOutputStream ios = new DataOutputStream(bios);
        ios.writeBoolean(this.ready);
        ios.writeUTF(this.city);
        ios.writeUTF(this.district);
        ios.writeUTF(this.displayDistrict);
        ios.writeUTF(this.street);
        ios.writeUTF(this.region);
        ios.writeUTF(this.detail);
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every byte
        // written.
        bios.close();
        ios.close();
        return bios.toByteArray();
    }

    /**
     * Fields are overwritten as they are read, so data that is too short ends in an EOFException
     * after some fields have already changed.
     */
    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bios = new ByteArrayInputStream(data);
        DataInputStream ios = new DataInputStream(bios);
        this.ready = ios.readBoolean();
        this.city = ios.readUTF();
        this.district = ios.readUTF();
        this.displayDistrict = ios.readUTF();
        this.street = ios.readUTF();
        this.region = ios.readUTF();
        this.detail = ios.readUTF();
        bios.close();
        ios.close();
    }

    /**
     * Two records match when their district values are equal, whatever the other fields hold.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RouteRecord)) {
            return false;
        }
        RouteRecord o1 = (RouteRecord) o;
        return this.district.equals(o1.getIc());
    }
}
