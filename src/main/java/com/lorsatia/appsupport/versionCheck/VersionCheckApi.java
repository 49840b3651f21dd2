package com.lorsatia.appsupport.versionCheck;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The version server's check: the request's fields go as query parameters under the names
 * UpdateRequest gives them, and the answer is an UpdateResponse.
 */
interface VersionCheckApi {
    @GET("check_for_update")
    Call<UpdateResponse> checkForUpdate(@Query("default_installer_package") String defaultInstallerPackage,
                                        @Query("mdm_version") String mdmVersion,
                                        @Query("os_version") String osVersion,
                                        @Query("mdm_package") String mdmPackage,
                                        @Query("installer_package") String installerPackage,
                                        @Query("sim_mcc") String simMcc,
                                        @Query("sim_mnc") String simMnc,
                                        @Query("operator_mcc") String operatorMcc,
                                        @Query("operator_mnc") String operatorMnc,
                                        @Query("guid") String guid,
                                        @Query("is_installer_package_present") boolean isInstallerPackagePresent);
}
