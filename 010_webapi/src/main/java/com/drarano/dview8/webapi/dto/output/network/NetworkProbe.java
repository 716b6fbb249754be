/*
 * Pairs a network, converted from NetworkDTO into NetworkOutDto, with its probe list, built only
 * through the one constructor.
 */
package com.drarano.dview8.webapi.dto.output.network;

import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.model.probe.Probe;
import lombok.Data;

import java.util.List;

/**
 * 封装网络及对应探针
 */
@Data
public class NetworkProbe {

    private NetworkOutDto network;
    private List<Probe> probes;

    public NetworkProbe(NetworkDTO networkDTO, List<Probe> probes) {
        // The value that setNetworkOutDto returns on a fresh instance becomes the field.
        this.network = new NetworkOutDto().setNetworkOutDto(networkDTO);
        // The list reference is stored as passed.
        this.probes = probes;
    }

}
