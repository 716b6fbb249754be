/*
 * Wraps a single device setting id in a serializable value; Lombok supplies accessors, equals,
 * hashCode and both constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceSetting  implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String deviceSettingId;
}
