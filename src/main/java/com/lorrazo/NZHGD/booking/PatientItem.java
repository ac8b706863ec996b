/*
 * Serializable record of a patient's sex, name, phone and code, all null until assigned.
 */
package com.lorrazo.NZHGD.booking;

import java.io.Serializable;

/**
 * 预约挂号--就诊人管理
 *
 */
public class PatientItem implements Serializable {
	public String sex = null;
	public String name = null;
	public String phone = null;
	public String patientCode = null;

	public PatientItem() {

	}
}
