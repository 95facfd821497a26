/*
 * A BufferConfig whose constructor sets the size to 10.
 */
package BeldeNo;

/**
 * Default buffer config
 *
 */
class DefaultBufferConfig extends BufferConfig {

    public DefaultBufferConfig() {
        setSize(10);
    }
}
