/*
 * Stores a manually drawn topology link in the DView8_TopoUserLink MongoDB collection, adding a
 * direction to the link data inherited from TopoLinkElement.
 */
package com.drarano.dview8.common.model.topology;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Document(collection = "DView8_TopoUserLink")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TopoUserLinkElement extends TopoLinkElement {

	@Transient
	private static final long serialVersionUID = 1L;

	private String direction;

	/*
	* 手工拓扑 link 在父类比较相同之外，还要求 id 相同
	* */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		// A link equals another only if the parent comparison passes and the classes match
		// exactly, so a subclass instance is never equal to this one.
		if(!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		if (!(obj instanceof TopoUserLinkElement)) return false;
		TopoUserLinkElement other = (TopoUserLinkElement)obj;
			// The link ids must then both be null or be equal by equals().
			if(this.getLinkId() == null) {
				if(other.getLinkId() != null) return false;
			} else if(!this.getLinkId().equals(other.getLinkId())) return false;

		return true;
	}
}
