// Stand-in for TaCZ's FunctionalBedrockPart: a part with behaviour of its own (none here).
package com.tacz.guns.client.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;

public class FunctionalBedrockPart extends BedrockPart {
    public FunctionalBedrockPart(String name) {
        super(name);
    }
}
