/*
 * Supplies the four main tab fragments to a FragmentNavigator by position. It keeps the most
 * recently created instance of each in a field so the host can reach it through the getters, which
 * return null until that position has been created.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.support.v4.app.Fragment;

import com.aspsine.fragmentnavigator.FragmentNavigatorAdapter;

public class MainFragmentAdapter implements FragmentNavigatorAdapter {

    private CameraFragment cameraFragment;
    private VoiceFragment voiceFragment;
    private DocFragment docFragment;

    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    public VoiceFragment getVoiceFragment() {
        return voiceFragment;
    }

    public DocFragment getDocFragment() {
        return docFragment;
    }

    public WordsFragment getWordsFragment() {
        return wordsFragment;
    }

    private WordsFragment  wordsFragment;

    @Override
    public Fragment onCreateFragment(int position) {
        BaseFragment fragment = null;
        // Positions 0 to 3 map to camera, words, voice and doc, matching getCount of 4. Any other
        // position matches no case and returns null.
        switch (position) {
            case 0:
                fragment=(BaseFragment) CameraFragment.newInstance(CameraFragment.class,null);
                cameraFragment=(CameraFragment)fragment;
                break;
            case 1:
                fragment=(BaseFragment) WordsFragment.newInstance(WordsFragment.class,null);
                wordsFragment=(WordsFragment)fragment;
                break;
            case 2:
                fragment=(BaseFragment) VoiceFragment.newInstance(VoiceFragment.class,null);
                voiceFragment=(VoiceFragment)fragment;
                break;
            case 3:
                fragment=(BaseFragment) DocFragment.newInstance(DocFragment.class,null);
                docFragment=(DocFragment)fragment;
                break;
        }
        return fragment;
    }

    @Override
    public String getTag(int position) {
        // The tag is the position as text, for example "2" for the voice tab.
        return String.valueOf(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
