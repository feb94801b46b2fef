// Stand-in for the host platform's transport type factory: the class that the module configuration's <transportTypes> section names.
package com.priretec.courier.pd.transport;

public interface TransportTypeFactory {

	TransportType getTransportType();
}
