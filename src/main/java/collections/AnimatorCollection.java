package collections;

import android.animation.Animator;

import java.util.ArrayList;

/** Copy of a private library type: the running animators. */
public class AnimatorCollection extends ArrayList<Animator> {
}
