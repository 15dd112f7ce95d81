// Stand-in for the repository server's API: rewrites artifact data for an environment.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;

import java.io.IOException;
import java.io.InputStream;

public interface DataTransformService {

    InputStream transformArtifactData(InputStream in, ArtifactBase artifact, TransformContext context) throws IOException;
}
