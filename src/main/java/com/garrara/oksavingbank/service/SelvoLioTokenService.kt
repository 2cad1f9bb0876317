/*
 * Exposes the library token service under this package, adding no members.
 */
package com.garrara.oksavingbank.service

class SelvoLioTokenService : syvitec.selvolio.service.SelvoLioTokenService(){
}
