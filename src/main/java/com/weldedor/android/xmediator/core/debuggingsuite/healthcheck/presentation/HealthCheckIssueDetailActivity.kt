/*
 * Shows the details of one health check issue on its own screen, built only from Intent extras.
 * The static launch packs the title, detail, icon, evidence, documentation links, severity and the
 * Loomit flag into an Intent. onCreate unpacks them, falling back to defaults for anything
 * missing, then fills the fixed layout. Evidence cards and the documentation text are built in
 * code, and addDetailRow adds each labelled line to a card. No state outlives onCreate, so the
 * screen is rebuilt from the same extras whenever it is created.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.DocumentationLinkUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.EvidenceItemUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

internal class HealthCheckIssueDetailActivity : Activity() {
    companion object {
        /**
         * Callers open the screen only through this method, so the extra keys below stay private
         * to the class.
         */
        internal fun launch(
            context: Context,
            title: String,
            detail: String,
            categoryIconResourceId: Int,
            evidenceItems: List<EvidenceItemUI>,
            documentationLinks: List<DocumentationLinkUI>,
            isLoomit: Boolean,
            severity: HealthCheckIssueSeverity,
        ) {
            val intent = Intent(context, HealthCheckIssueDetailActivity::class.java).apply {
                putExtra(KEY_ISSUE_TITLE, title)
                putExtra(KEY_ISSUE_DETAIL, detail)
                putExtra(KEY_ISSUE_CATEGORY_ICON, categoryIconResourceId)
                // Copying into an ArrayList gives a Serializable value for putExtra, because the
                // List interface is not one; onCreate reads it back with getSerializableExtra.
                putExtra(KEY_EVIDENCE_ITEMS, ArrayList(evidenceItems))
                putExtra(KEY_DOCUMENTATION_LINKS, ArrayList(documentationLinks))
                putExtra(KEY_IS_LOOMIT, isLoomit)
                // The severity goes in as a Serializable extra, and onCreate casts it back with
                // as? and a fallback.
                putExtra(KEY_ISSUE_SEVERITY, severity)
            }
            context.startActivity(intent)
        }

        private const val KEY_ISSUE_TITLE = "issueTitle"
        private const val KEY_ISSUE_DETAIL = "issueDetail"
        private const val KEY_ISSUE_CATEGORY_ICON = "issueCategoryIcon"
        private const val KEY_EVIDENCE_ITEMS = "evidenceItems"
        private const val KEY_DOCUMENTATION_LINKS = "documentationLinks"
        private const val KEY_IS_LOOMIT = "isLoomit"
        private const val KEY_ISSUE_SEVERITY = "issueSeverity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the check returns false, onCreate stops here, before any layout is set or extra is
        // read.
        if (!checkSdkInitializedOrFinish(this)) return

        // Each missing extra gets a default so the screen still shows: empty text, icon id 0,
        // empty lists, Loomit false and severity INFO.
        val issueTitle: String = intent.getStringExtra(KEY_ISSUE_TITLE) ?: ""
        val issueDetail: String = intent.getStringExtra(KEY_ISSUE_DETAIL) ?: ""
        val issueCategoryIcon: Int = intent.getIntExtra(KEY_ISSUE_CATEGORY_ICON, 0)
        // The cast is unchecked because of type erasure; as? only checks that the value is an
        // ArrayList, not what its elements are.
        @Suppress("UNCHECKED_CAST")
        val evidenceItems: ArrayList<EvidenceItemUI> = intent.getSerializableExtra(KEY_EVIDENCE_ITEMS) as? ArrayList<EvidenceItemUI> ?: arrayListOf()
        @Suppress("UNCHECKED_CAST")
        val documentationLinks: ArrayList<DocumentationLinkUI> = intent.getSerializableExtra(KEY_DOCUMENTATION_LINKS) as? ArrayList<DocumentationLinkUI> ?: arrayListOf()
        val isLoomit: Boolean = intent.getBooleanExtra(KEY_IS_LOOMIT, false)
        val issueSeverity = (intent.getSerializableExtra(KEY_ISSUE_SEVERITY) as? HealthCheckIssueSeverity) ?: HealthCheckIssueSeverity.INFO

        setContentView(R.layout.com_weldedor_layout_activity_health_check_issue_detail)

        // The Loomit flag is passed on with the label; its effect depends on configureActionBar.
        configureActionBar(R.string.com_weldedor_string_sdk_integration_issue_detail_label, isLoomit)

        // If the icon extra was missing, this gets resource id 0.
        findViewById<ImageView>(R.id.issueCategoryIcon).setImageResource(issueCategoryIcon)
        findViewById<TextView>(R.id.issueTitle).text = issueTitle
        findViewById<TextView>(R.id.issueDescription).text = issueDetail
        findViewById<TextView>(R.id.issueSeverity).apply {
            // Each severity picks a label and a text colour together: CRITICAL uses the blocking
            // colour, WARNING the recommended one and INFO the info one.
            val (labelRes, colorRes) = when (issueSeverity) {
                HealthCheckIssueSeverity.CRITICAL -> R.string.com_weldedor_string_health_check_severity_critical to R.color.com_weldedor_color_integration_health_blocking_text
                HealthCheckIssueSeverity.WARNING -> R.string.com_weldedor_string_health_check_severity_warning to R.color.com_weldedor_color_integration_health_recommended_text
                HealthCheckIssueSeverity.INFO -> R.string.com_weldedor_string_health_check_severity_recommendation to R.color.com_weldedor_color_integration_health_info_text
            }
            text = getString(labelRes)
            setTextColor(getColor(colorRes))
        }

        val evidenceContainer = findViewById<ViewGroup>(R.id.evidenceCardsContainer)

        // Only generic items are filtered: a generic item with count 1 is dropped, while one with
        // count 3 stays and shows just its count row; other kinds stay even when their count is 1.
        val evidenceItemsToDisplay = evidenceItems.filter {
            // Don't show generic items whose count is 1 or less
            val isGenericWithSingleCount = it is EvidenceItemUI.GenericEvidenceItemUI && it.count <= 1
            !isGenericWithSingleCount
        }

        // The container is hidden when nothing is left to show, so no empty card area appears.
        if (evidenceItemsToDisplay.isNotEmpty()) {
            evidenceContainer.visibility = View.VISIBLE
            evidenceItemsToDisplay.forEach { evidence ->
                val card = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Converts 8 dp to pixels; at density 2.0 this is 16 px between cards.
                        bottomMargin = (8 * resources.displayMetrics.density).toInt()
                    }
                    setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
                    orientation = LinearLayout.VERTICAL
                    // 12 dp of padding on all sides, for example 36 px at density 3.0.
                    val padding = (12 * resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                }

                when (evidence) {
                    is EvidenceItemUI.AdapterEvidenceItemUI -> {
                        addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_adapter, evidence.adapterName)
                    }
                    is EvidenceItemUI.AdTypeEvidenceItemUI -> {
                        addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_ad_type, evidence.adType)
                        // Optional fields are added only when they are neither null nor blank, so
                        // a card can end up with just its required row.
                        evidence.placementId?.takeIf { it.isNotBlank() }?.let {
                            addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_placement_id, it)
                        }
                    }
                    is EvidenceItemUI.UserPropertiesEvidenceItemUI -> {
                        evidence.userId?.takeIf { it.isNotBlank() }?.let {
                            addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_user_id, it)
                        }
                        evidence.customProperties?.takeIf { it.isNotBlank() }?.let {
                            addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_custom_properties, it)
                        }
                    }
                    is EvidenceItemUI.EventEvidenceItemUI -> {
                        addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_event_name, evidence.eventName)
                        evidence.eventProperties?.takeIf { it.isNotBlank() }?.let {
                            addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_event_properties, it)
                        }
                    }
                    is EvidenceItemUI.PurchaseEvidenceItemUI -> {
                        addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_purchase, evidence.purchase)
                        evidence.price?.takeIf { it.isNotBlank() }?.let {
                            addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_price, it)
                        }
                    }
                    is EvidenceItemUI.GenericEvidenceItemUI -> {
                    }
                }

                // A count row is added only when the count is above 1, so for example a count of 5
                // shows a count row with the value 5.
                evidence.count.takeIf { it > 1 }?.let {
                    addDetailRow(card, R.string.com_weldedor_string_sdk_integration_issue_context_count, it.toString())
                }
                evidenceContainer.addView(card)
            }
        } else {
            evidenceContainer.visibility = View.GONE
        }

        val docsCard = findViewById<View>(R.id.documentationCard)
        val docsText = findViewById<TextView>(R.id.documentationLinks)
        if (documentationLinks.isNotEmpty()) {
            docsCard.visibility = View.VISIBLE
            val spannable = SpannableStringBuilder()
            // Every title gets its own URLSpan over exactly its characters. For links "A" and
            // "Guide", "A" covers 0 to 1, a newline follows, and "Guide" covers 2 to 7.
            documentationLinks.forEachIndexed { index, link ->
                val start = spannable.length
                spannable.append(link.title)
                val end = spannable.length
                spannable.setSpan(
                    URLSpan(link.url),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // A newline goes between titles but not after the last one, so there is no
                // trailing blank line.
                if (index < documentationLinks.size - 1) {
                    spannable.append("\n")
                }
            }
            docsText.text = spannable
            // Without LinkMovementMethod the URLSpans would look like links but taps would not
            // open them.
            docsText.movementMethod = LinkMovementMethod.getInstance()
        } else {
            docsCard.visibility = View.GONE
        }
    }

    /**
     * Adds one "label: value" line to a card, and in this file every row is added through here.
     */
    private fun addDetailRow(parent: LinearLayout, labelRes: Int, value: String) {
        val row = TextView(this).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only rows after the first get a 4 dp top margin, so the first row lines up with the
            // card's padding.
            if (parent.childCount > 0) {
                params.topMargin = (4 * resources.displayMetrics.density).toInt()
            }
            layoutParams = params
            text = "${getString(labelRes)}: $value"
            setTextColor(getColor(R.color.com_weldedor_color_on_background))
            // Long values such as custom or event properties stop at three lines and end with an
            // ellipsis.
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }
        parent.addView(row)
    }
}
