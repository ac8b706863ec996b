package com.model;

/**
 * Parses the cancel_Appointment reply as OrderDetailsHandler does: state, state_desc and every element
 * under resultOut, keyed by its local name.
 */
class CancelAppointmentHandler extends OrderDetailsHandler {
}
