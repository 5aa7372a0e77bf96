/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package neon.horns.devil.photo.editor.messages;

public interface MessageMarker {
}
