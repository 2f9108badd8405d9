package requests;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/** Copy of a private library type: a request and its animators. */
public class Request {
    public final List<Animator> animators = new ArrayList<>();
}
