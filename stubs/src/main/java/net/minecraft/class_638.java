// Stand-in for Minecraft's ClientWorld (class_638): the World on the client.
package net.minecraft;

public class class_638 extends class_1937 {
}
