/*
 * Four orders: by signup date or by activity date, each ascending or descending.
 */
package com.TelreDor;

enum UserPersonalUserSortType {
	SignupDateAsc,
	SignupDateDesc,
	ActivityDateAsc,
	ActivityDateDesc
}
