/*
 * Callback delivering the CompanyNewsCollection once a company news request completes.
 */
package com.TelreDor;

interface GetCompanyNewsListener {
  void onCompleted(CompanyNewsCollection companyNews);
}
