/*
 * Flat six-field holder for status, server name, binding IP, port, location and OS. Unlike WebApi
 * in the same package, it has no key, no enable or online flags and no timestamp, and it is
 * neither Serializable nor mapped to a collection. Plain accessors read and write the fields.
 * equals, hashCode and toString each cover all six fields, with the same null handling as WebApi.
 */
package com.drarano.dview8.common.model.server;

public class WebApiExport {

    private String status;
    /**
     * The field names keep their underscores, and the accessors follow them as getServer_Name and
     * getBinding_IP. Any reflection-based reader derives property names from these getters, so
     * renaming one changes the name it sees.
     */
    private String server_Name;
    private String binding_IP;
    private Integer port;
    private String location;
    /**
     * The field is oS and its accessors are getOS and setOS. The field name and the getter-derived
     * property name differ in case.
     */
    private String oS;

    public String getStatus() {
        return status;
    }

    public String getServer_Name() {
        return server_Name;
    }

    public String getBinding_IP() {
        return binding_IP;
    }

    public Integer getPort() {
        return port;
    }

    public String getLocation() {
        return location;
    }

    public String getOS() {
        return oS;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setServer_Name(final String server_Name) {
        this.server_Name = server_Name;
    }

    public void setBinding_IP(final String binding_IP) {
        this.binding_IP = binding_IP;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    public void setOS(final String oS) {
        this.oS = oS;
    }

    /**
     * Checks port first, then the five Strings in field order. A null field matches only null, and
     * the first mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WebApiExport)) return false;
        final WebApiExport other = (WebApiExport) o;
        // Lets a subclass that overrides canEqual refuse equality with a plain WebApiExport,
        // keeping equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$port = this.getPort();
        final Object other$port = other.getPort();
        if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$server_Name = this.getServer_Name();
        final Object other$server_Name = other.getServer_Name();
        if (this$server_Name == null ? other$server_Name != null : !this$server_Name.equals(other$server_Name))
            return false;
        final Object this$binding_IP = this.getBinding_IP();
        final Object other$binding_IP = other.getBinding_IP();
        if (this$binding_IP == null ? other$binding_IP != null : !this$binding_IP.equals(other$binding_IP))
            return false;
        final Object this$location = this.getLocation();
        final Object other$location = other.getLocation();
        if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
        final Object this$oS = this.getOS();
        final Object other$oS = other.getOS();
        return this$oS == null ? other$oS == null : this$oS.equals(other$oS);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WebApiExport;
    }

    /**
     * Uses the same 59 multiplier and 43 null value as WebApi, over the six fields that equals
     * compares. For an all-null instance the steps run 102, 6061, 357642, 21100921 and 1244954382.
     * The sixth step passes Integer.MAX_VALUE and wraps to 437864549.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $port = this.getPort();
        result = result * PRIME + ($port == null ? 43 : $port.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $server_Name = this.getServer_Name();
        result = result * PRIME + ($server_Name == null ? 43 : $server_Name.hashCode());
        final Object $binding_IP = this.getBinding_IP();
        result = result * PRIME + ($binding_IP == null ? 43 : $binding_IP.hashCode());
        final Object $location = this.getLocation();
        result = result * PRIME + ($location == null ? 43 : $location.hashCode());
        final Object $oS = this.getOS();
        result = result * PRIME + ($oS == null ? 43 : $oS.hashCode());
        return result;
    }

    public String toString() {
        return "WebApiExport(status=" + this.getStatus() + ", server_Name=" + this.getServer_Name() + ", binding_IP=" + this.getBinding_IP() + ", port=" + this.getPort() + ", location=" + this.getLocation() + ", oS=" + this.getOS() + ")";
    }

    /**
     * Parameters follow field order. Five of the six are Strings, so swapping them compiles
     * without error.
     */
    public WebApiExport(final String status, final String server_Name, final String binding_IP, final Integer port, final String location, final String oS) {
        this.status = status;
        this.server_Name = server_Name;
        this.binding_IP = binding_IP;
        this.port = port;
        this.location = location;
        this.oS = oS;
    }

    /**
     * Leaves all six fields null, so port stays null rather than 0.
     */
    public WebApiExport() {
    }
}
