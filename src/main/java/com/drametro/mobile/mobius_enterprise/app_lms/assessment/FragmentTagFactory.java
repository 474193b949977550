/*
 * Maps a question type id to its fragment tag, using the same ids as FragmentFactory. Ids 1 and 2
 * share the tag "mcq", an unmapped id gives null, and the three-argument create always returns
 * null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

class FragmentTagFactory implements IFactory  {

    @Override
    public Object create(int id) {

        String tag=null;

        if (id == 1)
            tag = "mcq";
        else if (id == 2)
            tag = "mcq";
        else if (id == 4)
            tag = "fitb";
        else if (id == 5)
            tag = "descriptive";
        else if (id == 3)
            tag = "mtf";
        else if (id == 7)
            tag = "mcq single choice";

        return tag;
    }

    @Override
    public Object create(int id, long meta1, long meta2) {
        return null;
    }
}
