// Stand-in for Material Components' bottom-sheet dialog fragment (the Material library would bring
// the whole AppCompat stack for its one caller, BaseBottomSheetDialog): a plain DialogFragment.
package com.google.android.material.bottomsheet

import androidx.fragment.app.DialogFragment

open class BottomSheetDialogFragment : DialogFragment()
