package com.model;

/**
 * Parses the apply_Appointment reply as OrderDetailsHandler does: state, state_desc and every element
 * under resultOut, keyed by its local name.
 */
class ApplyAppointmentHandler extends OrderDetailsHandler {
}
