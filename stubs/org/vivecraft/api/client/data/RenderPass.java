// Stand-in for Vivecraft's RenderPass.
package org.vivecraft.api.client.data;

public enum RenderPass { LEFT, RIGHT, CENTER }
