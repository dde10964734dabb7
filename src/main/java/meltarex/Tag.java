package meltarex;

/**
 * A tag attached to a connection.
 */
public interface Tag {

}
