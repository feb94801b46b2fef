// Stand-in for the host platform's transport: what a transport type gives to carry packet files (the module calls no member on it).
package com.priretec.courier.si.transport;

public interface Transport {
}
