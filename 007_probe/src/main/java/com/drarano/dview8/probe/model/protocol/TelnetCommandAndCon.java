package com.drarano.dview8.probe.model.protocol;

import com.drarano.dview8.common.utils.cli.TelnetConnection;

/**
 * A telnet connection opened by TelnetProvider: the client, the text read up to the login prompt
 * (restInfo) or the connect error (errorInfo). Same data as common's TelnetConnection.
 */
public class TelnetCommandAndCon extends TelnetConnection {
}
