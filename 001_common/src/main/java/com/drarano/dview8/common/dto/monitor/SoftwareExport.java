/*
 * Carries one row of software data as six nullable, unvalidated strings: name, system name, type,
 * IP, network and installed date. The accessors, equals, hashCode and toString are written out by
 * hand, and Lombok's @Data skips any method already declared, so these versions are the ones in
 * effect. Both equals and hashCode read every field through the getters, so a subclass that
 * overrides a getter changes both.
 */
package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SoftwareExport {
	private String name;
	private String system_Name;
	private String type;
	private String iP;
	private String network;
	/**
	 * Kept as plain text with no date parsing or format check, so equality compares the exact
	 * characters.
	 */
	private String installedDate;
	
	public String getName() {
		return name;
	}
	public String getSystem_Name() {
		return system_Name;
	}
	public String getType() {
		return type;
	}
	public String getIP() {
		return iP;
	}
	public String getNetwork() {
		return network;
	}
	public String getInstalledDate() {
		return installedDate;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSystem_Name(String system_Name) {
		this.system_Name = system_Name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setIP(String iP) {
		this.iP = iP;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public void setInstalledDate(String installedDate) {
		this.installedDate = installedDate;
	}

	   @Override
	    public boolean equals(final Object o) {
	        if (o == this) return true;
	        // A null argument fails this instanceof test, so equals(null) returns false.
	        if (!(o instanceof SoftwareExport)) return false;
	        SoftwareExport other = (SoftwareExport) o;
	        // The other object is asked whether it accepts this one, which keeps equals symmetric
	        // if a subclass overrides canEqual to reject plain SoftwareExport instances.
	        if (!other.canEqual(this)) return false;
	        final Object this$name = this.getName();
	        final Object other$name = other.getName();
	        // Two nulls count as equal, and a null on only one side makes the objects unequal. The
	        // first field that differs ends the comparison.
	        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
	        final Object this$System_Name = this.getSystem_Name();
	        final Object other$System_Name = other.getSystem_Name();
	        if (this$System_Name == null ? other$System_Name != null : !this$System_Name.equals(other$System_Name)) return false;
	        final Object this$Type = this.getType();
	        final Object other$Type = other.getType();
	        if (this$Type == null ? other$Type != null : !this$Type.equals(other$Type)) return false;
	        final Object this$IP = this.getIP();
	        final Object other$IP = other.getIP();
	        if (this$IP == null ? other$IP != null : !this$IP.equals(other$IP)) return false;
	        final Object this$Network = this.getNetwork();
	        final Object other$Network = other.getNetwork();
	        if (this$Network == null ? other$Network != null : !this$Network.equals(other$Network)) return false;
	        final Object this$InstalledDate = this.getInstalledDate();
	        final Object other$InstalledDate = other.getInstalledDate();
	        if (this$InstalledDate == null ? other$InstalledDate != null : !this$InstalledDate.equals(other$InstalledDate)) return false;
	        return true;
	    }

	    protected boolean canEqual(final Object other) {
	        return other instanceof SoftwareExport;
	    }

	    public int hashCode() {
	        final int PRIME = 59;
	        // Each field is folded in as result times 59 plus its hash, with 43 used for a null
	        // field, and int overflow wraps around. With all six fields null the running value
	        // goes 102, 6061, 357642, 21100921, 1244954382, then 437864549 after wrapping.
	        int result = 1;
	        final Object $name = this.getName();
	        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
	        final Object $System_Name = this.getSystem_Name();
	        result = result * PRIME + ($System_Name == null ? 43 : $System_Name.hashCode());
	        final Object $Type = this.getType();
	        result = result * PRIME + ($Type == null ? 43 : $Type.hashCode());
	        final Object $IP = this.getIP();
	        result = result * PRIME + ($IP == null ? 43 : $IP.hashCode());
	        final Object $Network = this.getNetwork();
	        result = result * PRIME + ($Network == null ? 43 : $Network.hashCode());
	        final Object $InstalledDate = this.getInstalledDate();
	        result = result * PRIME + ($InstalledDate == null ? 43 : $InstalledDate.hashCode());
	        return result;
	    }

	    /**
	     * String concatenation turns null fields into the text null instead of throwing.
	     */
	    public String toString() {
	        return "SoftwareExport(name=" + this.getName() + ", system_Name=" + this.getSystem_Name() + ", type=" + this.getType() + ", iP=" + this.getIP() + ", network=" + this.getNetwork() + ", installedDate=" + this.getInstalledDate() + ")";
	    }
}
