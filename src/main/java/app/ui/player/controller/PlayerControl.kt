/*
 * Declares no members; ExoPlayerManager implements it purely as a type.
 */
package app.ui.player.controller

interface PlayerControl
