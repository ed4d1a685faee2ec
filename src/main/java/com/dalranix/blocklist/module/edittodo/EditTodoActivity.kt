package com.dalranix.blocklist.module.edittodo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.constant.TransitionKeys
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.extension.showKeyboard
import com.dalranix.blocklist.common.mvp.BaseMvpActivity
import com.dalranix.blocklist.common.ui.circularReveal
import com.dalranix.blocklist.common.ui.revealOnLayout
import com.dalranix.blocklist.module.editcategory.EditCategoryActivity
import kotlinx.android.synthetic.main.activity_edit_todo.*

/**
 * 编辑 Todo 页面
 */
class EditTodoActivity : BaseMvpActivity<EditTodoContract.View, EditTodoContract.Presenter>(), EditTodoContract.View {

   private var todo: Todo? = null
   private var category: Category? = null
   // Only the value modeNone changes anything: it selects the black layout and white menu text.
   private var theme = TransitionKeys.modeReveal
   private var whiteColor = 0
   private var blackColor = 0

   private var isSharedTransition = false
   override fun createPresenter() = editTodoPresenter

   // 使用子类型显式声明变量
   private var presenter: EditTodoContract.Presenter = EditTodoPresenter()
   protected val editTodoPresenter: EditTodoContract.Presenter
      get() {
         return presenter
      }

   // -1 is the default when the caller gave no coordinates, and it is passed unchanged to
   // revealOnLayout and circularReveal.
   private var revealX = -1
   private var revealY = -1

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // These extra keys must match the ones written in start().
      todo = intent.getSerializableExtra("todo") as Todo?
      category = intent.getSerializableExtra("category") as Category?
      theme = intent.getIntExtra("whiteOrBlackTheme", TransitionKeys.modeReveal)
      // Any value other than modeNone, including the default modeReveal, uses the normal layout.
      if (theme == TransitionKeys.modeNone) {
         setContentView(R.layout.activity_edit_todo_black)
      } else {
         setContentView(R.layout.activity_edit_todo)
      }
      setSupportActionBar(toolbar)

      //给左上角图标的左边加上一个返回的图标
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setTitle(null)

      // Must follow setContentView, because initViews reads the synthetic views of whichever
      // layout was set.
      initViews()

      // Turns off the default window animation so that only the reveal or shared transition is
      // seen; onPause does the same when leaving.
      overridePendingTransition(0, 0)

      revealX = intent.getIntExtra(TransitionKeys.revealXKey, -1)
      revealY = intent.getIntExtra(TransitionKeys.revealYKey, -1)
      isSharedTransition = intent.getBooleanExtra(TransitionKeys.shareElementKey, false)

      // The keyboard's Done key saves only non-empty text; returning false otherwise leaves the
      // event unhandled.
      editTodoET.setOnEditorActionListener { _, actionId, _ ->
         if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(editTodoET.text)) {
            saveTodo()
            true
         } else {
            false
         }
      }

      // Enter animations run only on first creation, not when the activity is recreated from saved
      // state.
      if (savedInstanceState == null) {
         if (isSharedTransition) {
            // The enter transition is held back until the text field's first pre-draw, and the
            // listener removes itself so this runs once; the keyboard then opens after 100 ms.
            supportPostponeEnterTransition()
            editTodoET.viewTreeObserver.addOnPreDrawListener(object :
               ViewTreeObserver.OnPreDrawListener {
               override fun onPreDraw(): Boolean {
                  editTodoET.viewTreeObserver.removeOnPreDrawListener(this)
                  supportStartPostponedEnterTransition()
                  editTodoET.postDelayed({ showKeyboard(editTodoET) }, 100)
                  return true
               }
            })
         } else {
            // The 400 ms reveal opens the keyboard only when the animation ends.
            rootView.revealOnLayout(revealX, revealY, object : AnimatorListenerAdapter() {
               override fun onAnimationEnd(animator: Animator) {
                  super.onAnimationEnd(animator)
                  showKeyboard(editTodoET)
               }
            }, 400)
         }
      }
   }

   override fun onPause() {
      super.onPause()
      overridePendingTransition(0, 0)
   }

   // The exit mirrors whichever enter was used: either the reversed shared transition, or
   // circularReveal with the flag false at the same coordinates and duration.
   override fun onBackPressed() {
      if (isSharedTransition) {
         supportFinishAfterTransition()
      } else {
         rootView.circularReveal(
            revealX, revealY, false,
            object : AnimatorListenerAdapter() {
               override fun onAnimationEnd(animator: Animator) {
                  super.onAnimationEnd(animator)
                  // The root is hidden before finish so it is not seen again after the animation
                  // ends.
                  rootView.visibility = View.INVISIBLE
                  finish()
               }
            }, 400
         )
      }
   }

   /**
    * 主要是确定那个菜单的字的颜色
    */
   private fun initViews() {
      // Cached here because setupToolbar in onCreateOptionsMenu needs them, and that runs after
      // onCreate.
      whiteColor = ContextCompat.getColor(this, R.color.colorWhite)
      blackColor = ContextCompat.getColor(this, R.color.colorBlack)
      todo?.let {
         editTodoET.setText(it.content)
         // Puts the cursor after the existing content.
         editTodoET.setSelection(editTodoET.text.length)
      }
      loadBackground(bgIV)
   }

   override fun onCreateOptionsMenu(menu: Menu): Boolean {
      // 加载 menu 到 toolbar
      menuInflater.inflate(R.menu.menu_activity_edit_todo, menu)

      // The spinner gets categories only in this branch; when a category was passed, the controls
      // are hidden and the spinner has no selection in saveTodo.
      if (category == null) {
         editTodoPresenter.loadCategories()
         newCategoryLL.setOnClickListener {
            EditCategoryActivity.start(this)
         }
      } else {
         operCategoryLL.visibility = View.GONE
      }

      // White text for the black layout, black text otherwise.
      setupToolbar(menu, toolbar,
         if (theme == TransitionKeys.modeNone) whiteColor else blackColor)
      return super.onCreateOptionsMenu(menu)
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      when (item.itemId) {
         // The toolbar's up arrow uses the same animated exit as Back.
         android.R.id.home -> onBackPressed()
         R.id.action_confirm -> saveTodo()
         else -> return super.onOptionsItemSelected(item)
      }
      return true
   }

   fun saveTodo() {
      if (TextUtils.isEmpty(editTodoET.text)) {
         onBackPressed()
      } else {
         if (todo == null) {
            todo = Todo()
         }
         todo?.let {
            it.content = editTodoET.text.toString()
            if (spinnerNav.selectedItem != null) {
               // The spinner's selection replaces the passed category only when one exists.
               category = spinnerNav.selectedItem as Category
            }
            if (category == null) {
               EditCategoryActivity.start(this)
            } else {
               it.categoryId = category!!.id
               editTodoPresenter.saveTodo(it)
            }
         }
      }
   }

   // The spinner stays hidden until the first list arrives; each reload sets a fresh adapter.
   override fun showCategories(categories: List<Category>) {
      spinnerNav.visibility = View.VISIBLE
      val adapter = ArrayAdapter<Category>(
         this,
         R.layout.item_simple_spinner,
         categories
      )
      adapter.setDropDownViewResource(R.layout.item_simple_spinner_drop)
      spinnerNav.adapter = adapter
   }

   // The presenter calls this after saving, so a successful save closes the screen with the exit
   // animation.
   override fun dismiss() {
      onBackPressed()
   }

   companion object {
      /**
       * A shared-element start needs both a view and an Activity context; it tags the transition
       * "sharedTextView" and sets the shared flag to true. The other branch omits the flag, so
       * onCreate reads false and uses the reveal.
       */
      fun start(
         context: Context,
         todo: Todo? = null,
         category: Category? = null,
         whiteOrBlackTheme: Int? = TransitionKeys.modeReveal,
         revealX: Int = -1, revealY: Int = -1,
         view: View? = null
      ) {
         if (view != null && context is Activity) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
               context, view, "sharedTextView"
            )
            context.startActivity(
               Intent(context, EditTodoActivity::class.java)
                  .putExtra("todo", todo)
                  .putExtra("category", category)
                  .putExtra("whiteOrBlackTheme", whiteOrBlackTheme)
                  .putExtra(TransitionKeys.revealXKey, revealX)
                  .putExtra(TransitionKeys.revealYKey, revealY)
                  .putExtra(TransitionKeys.shareElementKey, true),
               options.toBundle()
            )
         } else {
            context.startActivity(
               Intent(context, EditTodoActivity::class.java)
                  .putExtra("todo", todo)
                  .putExtra("category", category)
                  .putExtra("whiteOrBlackTheme", whiteOrBlackTheme)
                  .putExtra(TransitionKeys.revealXKey, revealX)
                  .putExtra(TransitionKeys.revealYKey, revealY)
            )
         }
      }
   }

}
