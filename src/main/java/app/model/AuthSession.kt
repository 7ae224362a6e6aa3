/*
 * Takes an AppSettings constructor argument but keeps no property or member.
 */
package app.model

import app.prefs.AppSettings

class AuthSession(authentication: AppSettings)
