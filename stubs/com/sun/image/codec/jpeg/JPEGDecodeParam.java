/*
 * Compile-time stand-in, not the JDK's class. metadata-extractor 2.4.0-beta-1 declares
 * JpegMetadataReader.readMetadata(com.sun.image.codec.jpeg.JPEGDecodeParam), a JDK 6 type that
 * no current JDK has; javac must see the type to choose the readMetadata(File) overload that
 * Write_kmz calls. Nothing loads it at run time.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam
{
}
