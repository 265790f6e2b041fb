/*
 * Holds one server-side queued post as a list entry of type 1, the value that tells it apart from
 * text entries of type 0.
 */
package com.evberen.riteforge.model;

import com.evberen.riteforge.client.EvbeRenClient;

public class PostItem extends Item{
    private EvbeRenClient.Post post;

    public EvbeRenClient.Post getPost() {
        return post;
    }

    public void setPost(EvbeRenClient.Post post) {
        this.post = post;
    }

    @Override
    public int getItemType() {
        return 1;
    }


}
