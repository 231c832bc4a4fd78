package org.alljoyn.bus;

/** Stand-in bus library (stubs/): an object that BusAttachment.registerBusObject puts at a path. */
public interface BusObject {
}
