/*
 * Stand-in for the hierarchic workflow framework (not available): a node of the project's
 * repository of outputs.
 */
package de.hftstuttgart.hierarchicworkflow;

import java.nio.file.Path;

public interface RepositoryNode {

    /** The node's own output folder inside the project folder; it exists once returned. */
    Path getLocation();
}
